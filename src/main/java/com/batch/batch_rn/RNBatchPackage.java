package com.batch.batch_rn;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Batch React-Native (Android) Package
 * Exposes Batch's Android native bridge to your React-Native project.
 */
public class RNBatchPackage extends BaseReactPackage {

    /**
     * Instantiate a new NativeModule.
     *
     * @param name  Module name
     * @param reactContext RN android application context
     * @return nativeModule if equals known name otherwise null.
     */
    @Override
    public NativeModule getModule(String name,
                                  ReactApplicationContext reactContext) {
        // The string must match both the key and the name given in getReactModuleInfoProvider; any
        // other name returns null.
        if (name.equals("RNBatchModule")) {
            return new RNBatchModule(reactContext);
        } else {
            return null;
        }
    }

    /**
     * Get module information provider.
     *
     * @return a new ReactModuleInfoProvider that
     * provides module information.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Each call of this provider builds a fresh map, so callers can't change the registered
        // info by mutating a returned map.
        return () -> {
            Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
            // This flag registers the module as a TurboModule; the three false values before it
            // leave it a plain, non-C++, non-eager module.
            boolean isTurboModule = true;
            moduleInfos.put(
                    "RNBatchModule",
                    new ReactModuleInfo(
                            "RNBatchModule",
                            "RNBatchModule",
                            false,
                            false,
                            false,
                            isTurboModule));
            return moduleInfos;
        };
    }

}
