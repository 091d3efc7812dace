package com.vivo.mobilead.util;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main looper, for results that touch views or the app's listeners. */
public class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
