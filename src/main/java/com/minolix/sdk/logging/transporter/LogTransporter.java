/*
 * Contract for log outputs: initialize receives an Android context before records are passed to
 * transport.
 */
package com.minolix.sdk.logging.transporter;

import android.content.Context;

import com.minolix.sdk.logging.model.MinolixLog;

abstract public class LogTransporter {
    abstract public void initialize(Context context);
    abstract public void transport(MinolixLog minolixLog);
}
