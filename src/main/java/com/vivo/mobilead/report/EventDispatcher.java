/*
 * Gives callers one shared dispatcher that logs each event's toString at info level.
 */
package com.vivo.mobilead.report;

import com.vivo.mobilead.util.VADLog;

/** Writes each report event to the log. */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    /**
     * Built at class initialization, so getInstance needs no locking.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(ReportEvent event) {
        VADLog.i(TAG, event.toString());
    }
}
