// Stand-in for React Native's native half in JVM tests: Arguments.createMap and the JNI-backed WritableNativeMap/WritableNativeArray.
package reactnative.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the example hosts share: Robolectric shadows and the check React Native makes when it loads a module. React Native's maps and arrays keep their values in its C++ runtime,
 * whose libraries (fbjni, reactnativejni) are Android builds a desktop JVM cannot load. Here the static initializers
 * that load them do nothing, and the native members the project's code calls keep the values in Java, in the form the
 * JNI side hands back (numbers as Double, nested maps and arrays as themselves), so the classes' own reading code works.
 * Arguments.createMap() gives a JavaOnlyMap. Use them all: {@code @Config(shadows = {ReactNativeHostParts.ShadowArguments.class,
 * ShadowHybridData.class, ShadowNativeMap.class, ShadowReadableNativeMap.class, ShadowWritableNativeMap.class,
 * ShadowNativeArray.class, ShadowReadableNativeArray.class, ShadowWritableNativeArray.class})}, or just ShadowArguments.
 */
public final class ReactNativeHostParts {

    private ReactNativeHostParts() {
    }

    /**
     * What RN's TurboModule interop does when it loads a legacy module: it reads every @ReactMethod and throws for an
     * argument type JS cannot pass.
     */
    public static void loadAsInteropModule(NativeModule module) throws Exception {
        // The class lives in an internal React Native package, so it is looked up by name;
        // getDeclaredMethod finds the method even though it is not public.
        Method describe = Class.forName("com.facebook.react.internal.turbomodule.core.TurboModuleInteropUtils")
                .getDeclaredMethod("getMethodDescriptorsFromModule", NativeModule.class);
        describe.setAccessible(true);
        // The method is static, so the receiver is null; a failure inside the check comes out
        // wrapped in InvocationTargetException and fails the caller.
        describe.invoke(null, module);
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // A JavaOnlyMap keeps its values in Java, so code that builds event data through
            // Arguments.createMap works without the native runtime.
            return new JavaOnlyMap();
        }
    }

    @Implements(HybridData.class)
    public static class ShadowHybridData {
        /**
         * Robolectric runs this in place of the class's static initializer, so the library is
         * never loaded.
         */
        @Implementation
        protected static void __staticInitializer__() {
            // loads libfbjni
        }
    }

    @Implements(NativeMap.class)
    public static class ShadowNativeMap extends ShadowHybridData {
        /**
         * Replaces NativeMap's own static initializer, which is separate from the one on
         * HybridData.
         */
        @Implementation
        protected static void __staticInitializer__() {
            // loads libreactnativejni
        }
    }

    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap extends ShadowNativeMap {
        /**
         * Both maps keep insertion order, so keys, values and types come out at matching indexes;
         * putting a key again replaces its value and type in place and keeps its position.
         */
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, ReadableType> types = new LinkedHashMap<>();

        @Implementation
        protected String[] importKeys() {
            // Together the three import methods give what the reading side would get from JNI:
            // index i of each array belongs to the same entry.
            return values.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return values.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            return types.values().toArray();
        }

        /**
         * The value and its type are stored together, so the two maps never disagree about a key.
         */
        void put(String key, Object value, ReadableType type) {
            values.put(key, value);
            types.put(key, type);
        }
    }

    /**
     * Extends the readable shadow, so the writes below fill the same values and types that the
     * import methods read.
     */
    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {
        /**
         * Left empty, so constructing the map creates no native object and the values live only in
         * this shadow.
         */
        @Implementation
        protected void initHybrid() {
        }

        @Implementation
        protected void putBoolean(String key, boolean value) {
            put(key, value, ReadableType.Boolean);
        }

        @Implementation
        protected void putDouble(String key, double value) {
            put(key, value, ReadableType.Number);
        }

        @Implementation
        protected void putInt(String key, int value) {
            // Ints are stored as doubles, the way the JNI side hands numbers back: putInt with 3
            // reads back as 3.0 of type Number.
            put(key, (double) value, ReadableType.Number);
        }

        @Implementation
        protected void putString(String key, String value) {
            // A null string is kept as a Null entry rather than dropped, so the key still appears
            // among the keys.
            put(key, value, value == null ? ReadableType.Null : ReadableType.String);
        }

        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap value) {
            // Nested maps are kept as objects and are read back through their own shadows.
            put(key, value, value == null ? ReadableType.Null : ReadableType.Map);
        }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray value) {
            put(key, value, value == null ? ReadableType.Null : ReadableType.Array);
        }
    }

    @Implements(NativeArray.class)
    public static class ShadowNativeArray extends ShadowHybridData {
        @Implementation
        protected static void __staticInitializer__() {
            // loads libreactnativejni
        }
    }

    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray extends ShadowNativeArray {
        /**
         * The two lists run in parallel: types.get(i) describes values.get(i).
         */
        final List<Object> values = new ArrayList<>();
        final List<ReadableType> types = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return types.toArray(new ReadableType[0]);
        }

        void push(Object value, ReadableType type) {
            values.add(value);
            types.add(type);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        /**
         * As with maps, no native object is created, and the values stay in the inherited lists.
         */
        @Implementation
        protected void initHybrid() {
        }

        @Implementation
        protected void pushBoolean(boolean value) {
            push(value, ReadableType.Boolean);
        }

        @Implementation
        protected void pushDouble(double value) {
            push(value, ReadableType.Number);
        }

        @Implementation
        protected void pushInt(int value) {
            // Uses the same widening as putInt: pushInt(5) stores 5.0 as a Number.
            push((double) value, ReadableType.Number);
        }

        @Implementation
        protected void pushString(String value) {
            // A null string stays in the list as a Null element, so the indexes of later elements
            // do not shift.
            push(value, value == null ? ReadableType.Null : ReadableType.String);
        }

        @Implementation
        protected void pushNativeMap(ReadableNativeMap value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Map);
        }

        @Implementation
        protected void pushNativeArray(ReadableNativeArray value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Array);
        }
    }
}
