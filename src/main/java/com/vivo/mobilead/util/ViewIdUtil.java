package com.vivo.mobilead.util;

import android.view.View;

public class ViewIdUtil {

    /**
     * A view id that no other generated id uses.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
