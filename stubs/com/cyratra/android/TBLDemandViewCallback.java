// Stand-in for the ad SDK's demand-view callback (com.cyratra.android.TBLDemandViewCallback); only named as a type by TBLDemandViewManager.
package com.cyratra.android;

public interface TBLDemandViewCallback {
}
