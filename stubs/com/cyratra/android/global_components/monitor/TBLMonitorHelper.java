// Stand-in for the ad SDK's monitor helper (com.cyratra.android.global_components.monitor.TBLMonitorHelper); only named as a type by TBLDemandViewManager.
package com.cyratra.android.global_components.monitor;

public class TBLMonitorHelper {
}
