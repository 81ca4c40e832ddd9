// Stand-in for React Native's host (its native maps and the JavaScript DeviceEventEmitter) for the replica module; also starts the replica API stand-in.
package com.cyberia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixtazo.minolix_sdk.exposed.SdkSetup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import reactnative.host.ReactNativeHostParts;
import replica.standin.ReplicaApiStandIn;
import replica.standin.ReplicaApiStandInRule;

/**
 * Example host: does React Native's part for MinolixReactNativeReplicaSdkPackage in a JVM test and calls the module as
 * the JavaScript app would. Only the host is stood in for: the shadows of reactnative.host.ReactNativeHostParts (RN's
 * native maps and arrays need its C++ runtime) and the context hands out a recording RCTDeviceEventEmitter in place of
 * JS's DeviceEventEmitter; {@link #events} and {@link #call} give what the JavaScript app would receive. The module's own
 * code runs as it is, with the asset replicasdk.android.json, against the replica API stand-in on 127.0.0.1:8443 (the
 * asset's apiUrl). Run: mvn -B -q -o test -Dtest=MinolixReactNativeReplicaSdkModuleTest
 */
public class ReplicaSdkHost implements AutoCloseable {

    /**
     * Passed to ReplicaApiStandIn.start in the constructor.
     */
    public static final int PORT = 8443;

    /** A device event as JS receives it. */
    public static class Event {
        public final String name;
        /**
         * Converted with toHashMap when emitted, so it holds plain Java collections and numbers
         * rather than React Native types.
         */
        public final Map<String, Object> data;

        Event(String name, Map<String, Object> data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + data;
        }
    }

    /**
     * Copy-on-write, so named() can stream a consistent snapshot while the emitter appends,
     * whatever thread the module emits on.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final BridgeReactContext context;
    public final MinolixReactNativeReplicaSdkModule module;
    /**
     * Values passed to resolve; call pops the newest one.
     */
    private final List<Object> resolved = new ArrayList<>();
    /**
     * How many events of each name awaitEvent has already returned.
     */
    private final Map<String, Integer> taken = new HashMap<>();

    public ReplicaSdkHost() throws Exception {
        // Resets the SDK first, so nothing set up by an earlier test survives.
        SdkSetup.reset();
        ReplicaApiStandIn.start(PORT, Paths.get(ReplicaApiStandInRule.DATA_DIR));
        // a device on Wi-Fi: the platform names its networks, which the SDK checks before a CDN download
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Each emit(name, data) lands in events; the data must be a ReadableMap, or the cast
        // throws.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) ->
                events.add(new Event(name, ((ReadableMap) data).toHashMap()));
        context = new BridgeReactContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every JavaScript module request gets the emitter, so asking for any interface
                // other than RCTDeviceEventEmitter fails the cast.
                return jsInterface.cast(emitter);
            }
        };
        try {
            // React Native builds modules through the package on load, and the package's first
            // native module is the replica module.
            module = (MinolixReactNativeReplicaSdkModule) new MinolixReactNativeReplicaSdkPackage().createNativeModules(context).get(0);
            ReactNativeHostParts.loadAsInteropModule(module);
        } catch (Exception | Error e) {
            close();
            throw e;
        }
    }

    /** JS: await NativeModules.MinolixReactNativeReplicaSdk.someMethod(...): the promise's value as JS gets it. */
    public Object call(Consumer<Promise> method) {
        // Resolve records the first argument; any rejection throws at once and fails the test.
        method.accept(new PromiseImpl(args -> resolved.add(args[0]), args -> {
            throw new AssertionError("rejected");
        }));
        // Takes the newest resolved value, so the method must resolve before returning: one that
        // resolves later leaves the list empty here, and remove throws.
        Object value = resolved.remove(resolved.size() - 1);
        // Arrays become a Java List, as JavaScript would get an array; other values pass through
        // as resolved.
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    /** Waits (running the main looper) for the next event of this name that this method has not returned yet. */
    public Event awaitEvent(String name) throws InterruptedException {
        // merge raises this name's count, so the first call for a name waits for one event and
        // returns index 0, and the second waits for two and returns index 1; each event is handed
        // out once.
        int next = taken.merge(name, 1, Integer::sum);
        SdkSetup.await(() -> named(name).size() >= next);
        return named(name).get(next - 1);
    }

    /** The events of this name received so far. */
    public List<Event> named(String name) {
        // A new filtered copy in arrival order; later events do not change it.
        return events.stream().filter(e -> e.name.equals(name)).collect(Collectors.toList());
    }

    @Override
    public void close() throws Exception {
        // Stops the API before resetting the SDK; the constructor's failure path relies on these
        // same steps.
        ReplicaApiStandIn.stop();
        SdkSetup.reset();
    }
}
