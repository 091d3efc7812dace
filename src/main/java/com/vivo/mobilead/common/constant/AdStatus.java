package com.vivo.mobilead.common.constant;

/** Status values of the SDK config; any other value is normal. */
public class AdStatus {
    public static final int FROZEN = 2;
}
