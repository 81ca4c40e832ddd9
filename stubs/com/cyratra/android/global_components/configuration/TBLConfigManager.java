// Stand-in for the ad SDK's configuration manager (com.cyratra.android.global_components.configuration.TBLConfigManager); only named as a type by TBLDemandViewManager.
package com.cyratra.android.global_components.configuration;

public class TBLConfigManager {
}
