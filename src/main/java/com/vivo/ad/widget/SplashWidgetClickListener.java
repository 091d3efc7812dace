package com.vivo.ad.widget;

import android.view.View;

/**
 * Told when an ad widget is clicked.
 */
public interface SplashWidgetClickListener {

    /**
     * @param view the clicked widget
     * @param x x of the touch that started the click, relative to the widget
     * @param y y of the touch that started the click, relative to the widget
     * @param isButton true when the widget is the action button
     */
    void onADWidgetClick(View view, int x, int y, boolean isButton);
}
