// Stand-in for the ad SDK's unit base (com.cyratra.android.TBLUnit); only named as a type by TBLDemandViewManager.
package com.cyratra.android;

public class TBLUnit {
}
