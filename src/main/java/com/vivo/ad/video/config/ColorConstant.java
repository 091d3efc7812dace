package com.vivo.ad.video.config;

import android.graphics.Color;

/**
 * Turns colour strings of the player views into colour ints.
 */
public class ColorConstant {

    /**
     * @param color "#RRGGBB" (or "#AARRGGBB")
     */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
