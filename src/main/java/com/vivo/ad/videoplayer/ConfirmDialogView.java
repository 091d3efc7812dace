/*
 * Builds a vertical panel in code: a message that takes all the height left over, above a
 * fixed-height row that holds a close button and a continue button. The public setters only pass
 * text, a colour or a click listener on to these three child views. The panel has no default text
 * or listeners, so it shows nothing useful and does nothing on a click until the setters are
 * called.
 */
package com.vivo.ad.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.video.config.ColorConstant;
import com.vivo.mobilead.util.DensityUtil;

/**
 * A message above a close and a continue button, white on a dark rounded panel.
 */
public class ConfirmDialogView extends LinearLayout {
    private TextView mMessageView;
    private TextView mCloseButton;
    private TextView mContinueButton;

    public ConfirmDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6222222);
        bg.setCornerRadius(DensityUtil.dp2px(context, 8));
        setBackground(bg);

        int padding = DensityUtil.dp2px(context, 16);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(16);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(padding, padding, padding, padding);
        // A height of 0 with weight 1 lets the message take whatever height the 48dp button row
        // leaves. For example, a 200dp panel gives the message 152dp.
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // The close button is added first, so it sits at the start of the row and the continue
        // button at the end.
        mCloseButton = createButton(context);
        mContinueButton = createButton(context);
        // Width 0 with weight 1 on both buttons splits the row equally. For example, a 300px row
        // gives each button 150px.
        buttons.addView(mCloseButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        buttons.addView(mContinueButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // dp2px turns 48dp into pixels for the screen's density, so the row keeps the same
        // physical height on every screen.
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 48)));
    }

    /**
     * The buttons get no background or padding, so only their text shows. They do nothing when
     * tapped until a listener is set.
     */
    private TextView createButton(Context context) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setText(String message) {
        mMessageView.setText(message);
    }

    public void setCloseButtonText(String text) {
        mCloseButton.setText(text);
    }

    public void setContinueButtonText(String text) {
        mContinueButton.setText(text);
    }

    /**
     * @param color "#RRGGBB"
     */
    public void setContinueButtonTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so callers
        // must pass a valid colour.
        mContinueButton.setTextColor(ColorConstant.getColor(color));
    }

    public void setCloseButtonClickListener(OnClickListener listener) {
        // The listener goes straight onto the button and replaces any listener set before.
        mCloseButton.setOnClickListener(listener);
    }

    public void setContinueButtonClickListener(OnClickListener listener) {
        mContinueButton.setOnClickListener(listener);
    }
}
