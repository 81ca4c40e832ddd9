// Stand-in for the ad SDK's listener with size callbacks (com.cyratra.android.TBLClassicListenerWithCorrectedSizeListener).
package com.cyratra.android;

import com.cyratra.android.listeners.TBLClassicListener;

public abstract class TBLClassicListenerWithCorrectedSizeListener extends TBLClassicListener {
    public void onResizeWithCorrectSize(int serialHeightNumber, int heightPx) {}
}
