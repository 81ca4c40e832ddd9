// Stand-in for the Batch React Native plugin's native module (com.batch.batch_rn.RNBatchModule); the Batch push service is not rebuilt.
package com.batch.batch_rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/** The module RNBatchPackage registers as the TurboModule "RNBatchModule"; it offers no methods. */
public class RNBatchModule extends ReactContextBaseJavaModule implements TurboModule {
    public RNBatchModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNBatchModule";
    }
}
