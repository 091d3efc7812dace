package com.vivo.ad.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Ad container; a click on it (not taken by a child) is reported with isButton false.
 */
public class SplashContainerLayout extends RelativeLayout {

    private final WidgetClickHelper clickHelper = new WidgetClickHelper(this, false);

    public SplashContainerLayout(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(SplashWidgetClickListener listener) {
        clickHelper.setListener(listener);
    }
}
