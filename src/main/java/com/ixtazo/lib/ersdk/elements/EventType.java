/*
 * The event types ErSDK.track can send; the constant is lowercase because name() is sent as is.
 */
package com.ixtazo.lib.ersdk.elements;

/**
 * Type of an Engage Readers event; its name is sent as is.
 */
public enum EventType {
    elementInViewChanged
}
