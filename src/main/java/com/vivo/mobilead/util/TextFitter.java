package com.vivo.mobilead.util;

/** Cuts ad texts to the room a layout has. */
public class TextFitter {

    /** The first limit characters of s, or s itself when it is shorter. */
    public static String fit(String s, int limit) {
        if (s == null || s.length() <= limit) {
            return s;
        }
        return s.substring(0, limit);
    }
}
