package com.vivo.ad.video;

import android.os.Bundle;

/**
 * The app's Activity forwards its lifecycle to the video ad through this interface.
 */
public interface ActivityBridge {
    void onCreate(Bundle savedInstanceState, ActivityBridge bridge);

    void onPause();

    void onResume();

    /**
     * @return true when the ad consumed the back press
     */
    boolean onBackPressed();
}
