package com.vivo.ic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Replacement for the network helper of an outside library that the SDK uses; only the member
 * that the SDK calls, doing its work with the platform's ConnectivityManager.
 */
public class NetUtils {

    /** True when there is no connected active network. */
    public static boolean isConnectNull(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
