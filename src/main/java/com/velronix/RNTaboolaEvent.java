/*
 * Lists the direct events the native view sends to JavaScript, each paired with the name the JS
 * side knows it by.
 */
package com.velronix;

/**
 * The direct events ReactClassicUnitViewManager sends to JS; toString() is the event name, which
 * is also the prop the JS component listens on.
 */
public enum RNTaboolaEvent {
    ON_EVENT("onEvent"),
    EVENT_ON_RESIZE("onResize"),
    EVENT_ON_ITEM_CLICK("onItemClick"),
    /**
     * Here the constant name and the JS name differ: a load failure reaches JS as onAdReceiveFail.
     */
    EVENT_ON_DID_LOAD_FAIL("onAdReceiveFail"),
    EVENT_ON_TABOOLA_WIDGET_ON_TOP("onTaboolaWidgetOnTop"),
    EVENT_ON_AD_RECEIVE_SUCCESS("onAdReceiveSuccess"),
    EVENT_ON_UPDATE_CONTENT_COMPLETED("onUpdateContentCompleted");

    private final String eventName;

    RNTaboolaEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
