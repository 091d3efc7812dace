package com.vivo.mobilead.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
