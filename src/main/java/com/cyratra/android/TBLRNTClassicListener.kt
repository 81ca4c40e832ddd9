/*
 * Subclass of the corrected-size classic listener whose resize override only forwards to the
 * parent.
 */
package com.cyratra.android

class TBLRNTClassicListener : TBLClassicListenerWithCorrectedSizeListener() {

    override fun onResizeWithCorrectSize(serialHeightNumber: Int, heightPx: Int) {
        super.onResizeWithCorrectSize(serialHeightNumber, heightPx)

    }

}
