package com.vivo.ad.videoplayer;

import android.content.Context;
import android.widget.ImageView;

import com.vivo.ad.video.config.KeyConstant;
import com.vivo.mobilead.util.DrawableUtil;

/**
 * The mute toggle; it starts with the muted icon, as the player starts muted.
 */
public class CtrlVolView extends ImageView {

    public CtrlVolView(Context context) {
        super(context);
        setImageBitmap(DrawableUtil.getAssetBitmap(context, KeyConstant.IMG_VIDEO_VIEW_MUTE));
    }
}
