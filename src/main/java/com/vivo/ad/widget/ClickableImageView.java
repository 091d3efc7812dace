package com.vivo.ad.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The ad image; its clicks are reported with isButton false.
 */
public class ClickableImageView extends ImageView {

    private final WidgetClickHelper clickHelper = new WidgetClickHelper(this, false);

    public ClickableImageView(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(SplashWidgetClickListener listener) {
        clickHelper.setListener(listener);
    }
}
