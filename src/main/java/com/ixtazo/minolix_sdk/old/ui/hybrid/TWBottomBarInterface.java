/*
 * Contract for a bottom page slider: callers push the selected, loaded and download state, and
 * position changes come back through the nested listener.
 */
package com.ixtazo.minolix_sdk.old.ui.hybrid;

public interface TWBottomBarInterface {

    void updateSelectedPosition(int position);
    int getCurrentPosition();
    void pageLoaded(int position);
    void setDownloadFinished(boolean isTrue);
    void setBottomBarChangeListener(BottomBarSliderChangeListener listener);
    void createViews();

    public interface BottomBarSliderChangeListener{
        void onSliderChanged(int position);
    }
}
