/*
 * Receives an event describing which page areas are now visible.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

public interface OnVisibleAreaChangeListener {

    void onVisibleAreaChanged(VisibleAreaChangedEvent event);

}
