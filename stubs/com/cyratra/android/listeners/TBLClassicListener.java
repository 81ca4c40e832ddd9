// Stand-in for the ad SDK's unit listener (com.cyratra.android.listeners.TBLClassicListener).
package com.cyratra.android.listeners;

/** The callbacks a unit gives its owner; each does nothing unless overridden. */
public abstract class TBLClassicListener {
    public void onEvent(int actionType, String data) {}

    /** @return true when the SDK itself should open an organic item */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    public void onAdReceiveFail(String error) {}

    public void onTaboolaWidgetOnTop() {}

    public void onAdReceiveSuccess() {}

    public void onUpdateContentCompleted() {}
}
