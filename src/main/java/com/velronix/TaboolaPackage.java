/*
 * Creates the React Native module and the view manager and hands both the same synchronized map,
 * which is the only link between them here.
 */
package com.velronix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers TaboolaModule and ReactClassicUnitViewManager around one page map: the module puts
 * pages in it on the native-modules thread, the manager reads them on the UI thread.
 */
public class TaboolaPackage implements ReactPackage {
    /**
     * Each get and put call locks the map, but iterating over it still needs a synchronized block
     * on the map itself.
     */
    private final Map<String, ReactClassicPage> pageMapsHash = Collections.synchronizedMap(new HashMap<>());

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new TaboolaModule(reactContext, pageMapsHash));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The manager gets the very instance the module writes to, not a copy.
        return Collections.singletonList(new ReactClassicUnitViewManager(reactContext, pageMapsHash));
    }
}
