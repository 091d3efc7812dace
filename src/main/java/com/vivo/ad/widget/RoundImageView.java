package com.vivo.ad.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to rounded corners.
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context, final int radiusPx) {
        super(context);
        // The outline follows the view's size, so the corners stay round after a layout change.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        setClipToOutline(true);
    }
}
