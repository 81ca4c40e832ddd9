// Stand-in for the ad SDK's demand layout name (com.cyratra.android.utils.TBLDemandLayoutName); only named as a type by TBLDemandViewManager.
package com.cyratra.android.utils;

public enum TBLDemandLayoutName {
}
