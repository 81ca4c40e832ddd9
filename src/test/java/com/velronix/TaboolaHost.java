/*
 * Supplies what React Native hands TaboolaPackage at run time and plays the JS side for tests. The
 * constructor makes a BridgeReactContext whose JS modules are all a recording event emitter. It
 * then takes the module and the view manager from the package and runs React Native's method check
 * on the module. The helpers turn JS calls into direct calls: promises resolve into resolved, view
 * events land in events, and command names are mapped through the manager's commands map.
 */
package com.velronix;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import reactnative.host.ReactNativeHostParts;

/**
 * Example host: does React Native's part for TaboolaPackage in a JVM test. Only the host is stood
 * in for: reactnative.host.ReactNativeHostParts.ShadowArguments makes Arguments.createMap() a JavaOnlyMap
 * (RN's native maps need its C++ runtime), and the context hands out a recording RCTEventEmitter in place of the JS event
 * emitter. The module's and the view manager's own code runs as it is.
 */
public class TaboolaHost {
    /** An event as JS receives it. */
    public static class Event {
        public final int viewId;
        public final String name;
        /**
         * data is the same map the manager emitted, so tests read it back with getString.
         */
        public final WritableMap data;

        Event(int viewId, String name, WritableMap data) {
            this.viewId = viewId;
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Events are appended in the order they are emitted, and tests index them by position, so each
     * extra event shifts the indexes that follow.
     */
    public final List<Event> events = new ArrayList<>();
    /**
     * Only the first argument of each resolve is kept.
     */
    public final List<Object> resolved = new ArrayList<>();
    public final BridgeReactContext context;
    public final TaboolaModule module;
    public final ReactClassicUnitViewManager manager;

    public TaboolaHost() throws Exception {
        RCTEventEmitter emitter = new RCTEventEmitter() {
            @Override
            public void receiveEvent(int viewId, String name, WritableMap data) {
                events.add(new Event(viewId, name, data));
            }

            @Override
            public void receiveTouches(String name, WritableArray touches, WritableArray changed) {
            }
        };
        context = new BridgeReactContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every JS module request gets the emitter; Class.cast throws ClassCastException
                // for any interface the emitter does not implement.
                return jsInterface.cast(emitter);
            }
        };
        TaboolaPackage taboolaPackage = new TaboolaPackage();
        // get(0) relies on TaboolaModule and ReactClassicUnitViewManager each being first in their
        // package's list; otherwise the casts fail.
        module = (TaboolaModule) taboolaPackage.createNativeModules(context).get(0);
        manager = (ReactClassicUnitViewManager) taboolaPackage.createViewManagers(context).get(0);
        // This runs at the end of construction, so a @ReactMethod with an argument type JS cannot
        // pass fails here, before any test step.
        ReactNativeHostParts.loadAsInteropModule(module);
    }

    /** A promise whose resolved values land in {@link #resolved}. */
    public Promise promise() {
        // Rejection throws AssertionError, so a rejected call fails the test at the point where it
        // happens instead of leaving resolved one value short.
        return new PromiseImpl(args -> resolved.add(args[0]), args -> { throw new AssertionError("rejected"); });
    }

    /** JS: TaboolaModule.getClassicPageInner(...) and await the page id. */
    public String newPage(String publisher, String pageUrl, JavaOnlyMap targeting, JavaOnlyMap extra) {
        module.getClassicPageInner(publisher, pageUrl, targeting, extra, promise());
        // Takes the newest value off, so resolved is left as it was before the call. The page id
        // must already be resolved when the call returns; otherwise the list is empty and
        // remove(-1) throws.
        return (String) resolved.remove(resolved.size() - 1);
    }

    /** JS: render &lt;ReactClassicUnit {...props}/&gt; with the given react tag. */
    public ReactClassicUnit createUnit(int reactTag, JavaOnlyMap props) {
        return manager.createView(reactTag, new ThemedReactContext(context, context),
                new ReactStylesDiffMap(props), null, null);
    }

    /** JS: UIManager.dispatchViewManagerCommand(tag, Commands[name].toString(), args). */
    public void command(ReactClassicUnit unit, String name, Object... args) {
        // An unknown name makes get return null, which is sent on as the command id "null"; the
        // args become one JavaOnlyArray, kept in order.
        manager.receiveCommand(unit, String.valueOf(manager.getCommandsMap().get(name)), JavaOnlyArray.of(args));
    }
}
