// Stand-in for the ad SDK's web view manager (com.cyratra.android.tblweb.TBLWebViewManager); only named as a type by TBLDemandViewManager.
package com.cyratra.android.tblweb;

public class TBLWebViewManager {
}
