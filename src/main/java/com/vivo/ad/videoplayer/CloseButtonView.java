/*
 * Shows the seconds and the close label built by updateText from three fields: the length, whether
 * a length was ever given, and whether close is offered. setVideoLength and setShowCloseButton
 * each rebuild the text. The click handler set in the constructor forwards to the stored listener
 * only once close is offered.
 */
package com.vivo.ad.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vivo.mobilead.util.DensityUtil;

/**
 * Shows the remaining seconds and, once offered, the close action: "N" then "N | 关闭".
 */
public class CloseButtonView extends TextView {
    private int mLength;
    /**
     * Tells whether no length was ever given, which shows no number, apart from a given length of
     * 0, which shows "0".
     */
    private boolean mLengthSet = false;
    private boolean mShowClose = false;
    private OnClickListener mCloseListener;

    public CloseButtonView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setGravity(Gravity.CENTER);
        int padH = DensityUtil.dp2px(context, 10);
        int padV = DensityUtil.dp2px(context, 5);
        setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(DensityUtil.dp2px(context, 15));
        setBackground(bg);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setShowCloseButton(true), or while disabled, a click does nothing.
                if (mShowClose && isEnabled() && mCloseListener != null) {
                    mCloseListener.onClick(v);
                }
            }
        });
    }

    public void setVideoLength(int seconds) {
        mLength = seconds;
        mLengthSet = true;
        updateText();
    }

    /**
     * The last value given to setVideoLength, 0 before the first.
     */
    public int getCurrentLength() {
        return mLength;
    }

    public void setShowCloseButton(boolean show) {
        mShowClose = show;
        updateText();
    }

    /**
     * The listener is stored rather than set on the view, so every click passes through the show
     * and enabled check first.
     */
    public void setOnCloseClickListener(OnClickListener listener) {
        mCloseListener = listener;
    }

    /**
     * Example: with no length given and close not offered, the text is empty. setVideoLength(15)
     * gives "15", then setShowCloseButton(true) gives "15 | 关闭". Offering close before any length
     * gives "关闭" alone.
     */
    private void updateText() {
        String seconds = mLengthSet ? String.valueOf(mLength) : "";
        if (!mShowClose) {
            setText(seconds);
        } else if (mLengthSet) {
            setText(seconds + " | 关闭");
        } else {
            setText("关闭");
        }
    }
}
