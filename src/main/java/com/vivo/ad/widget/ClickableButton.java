package com.vivo.ad.widget;

import android.content.Context;
import android.widget.Button;

/**
 * The action button of an ad; its clicks are reported with isButton true.
 */
public class ClickableButton extends Button {

    private final WidgetClickHelper clickHelper = new WidgetClickHelper(this, true);

    public ClickableButton(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(SplashWidgetClickListener listener) {
        clickHelper.setListener(listener);
    }
}
