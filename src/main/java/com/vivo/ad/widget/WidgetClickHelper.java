package com.vivo.ad.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared click logic of the ad widgets: keeps the position of the last ACTION_DOWN and hands it
 * to the listener when the widget is clicked.
 */
class WidgetClickHelper {

    private final View view;
    private final boolean isButton;
    private int downX;
    private int downY;

    WidgetClickHelper(View view, boolean isButton) {
        this.view = view;
        this.isButton = isButton;
    }

    void setListener(final SplashWidgetClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                }
                // Not consumed, so the view still turns the touch into a click.
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADWidgetClick(v, downX, downY, isButton);
            }
        });
    }
}
