/*
 * Checks that the React Native package hands out its module by name, marks it as a TurboModule in
 * its module info, and returns null for a name it does not own.
 */
package com.batch.batch_rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNBatchPackageTest {

    @Test
    public void givesItsModuleByNameAndNullForAnotherName() {
        RNBatchPackage batchPackage = new RNBatchPackage();
        // Robolectric's application backs the bridge context the package needs.
        BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());

        NativeModule module = batchPackage.getModule("RNBatchModule", context);

        assertEquals("RNBatchModule", module.getName());
        // The info map is keyed by module name, so the module's own name must find its entry.
        assertTrue(batchPackage.getReactModuleInfoProvider().getReactModuleInfos().get(module.getName()).isTurboModule());
        assertNull(batchPackage.getModule("RNOtherModule", context));
    }
}
