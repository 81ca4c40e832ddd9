// Stand-in for the ad SDK's React Native listener type (com.cyratra.android.RNListener).
package com.cyratra.android;

public abstract class RNListener extends TBLClassicListenerWithCorrectedSizeListener {
}
