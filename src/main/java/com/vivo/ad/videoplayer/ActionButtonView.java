/*
 * Draws white centred text on a blue rounded pill. onTouchEvent records the screen position of
 * each ACTION_DOWN, and the click listener set in the constructor later hands that position to the
 * OnAWClickListener.
 */
package com.vivo.ad.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.ad.video.config.ColorConstant;
import com.vivo.mobilead.util.DensityUtil;

/**
 * The ad's action button; a click reports the screen x, y of the touch that made it.
 */
public class ActionButtonView extends TextView {
    private int mDownX;
    private int mDownY;
    private OnAWClickListener mListener;

    public ActionButtonView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ColorConstant.getColor("#3D8BFF"));
        bg.setCornerRadius(DensityUtil.dp2px(context, 18));
        setBackground(bg);
        // A click goes to the listener only while the view is enabled and a listener is set. A
        // click with no touch before it reports 0, 0.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && mListener != null) {
                    mListener.onClick(mDownX, mDownY);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getRawX and getRawY give screen coordinates, not coordinates inside the button.
            mDownX = (int) event.getRawX();
            mDownY = (int) event.getRawY();
        }
        // Calling super keeps the normal press and click handling; without it the click listener
        // would never fire.
        return super.onTouchEvent(event);
    }

    /**
     * This only stores the listener. Calling setOnClickListener on this view would replace the
     * internal handler, and this listener would then never be called.
     */
    public void setOnAWClickListener(OnAWClickListener listener) {
        mListener = listener;
    }

    public interface OnAWClickListener {
        void onClick(int x, int y);
    }
}
