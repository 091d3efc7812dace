package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images from the SDK's assets folder.
 */
public class DrawableUtil {

    private static final String TAG = "DrawableUtil";

    /**
     * Decodes an asset image; null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getAssetBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            VADLog.e(TAG, "asset not found: " + name);
            return null;
        }
    }

    /**
     * The asset image as a Drawable; null when the asset is missing.
     */
    public static Drawable getAssetDrawable(Context context, String name) {
        Bitmap bitmap = getAssetBitmap(context, name);
        if (null == bitmap) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Shows pressed while the view is pressed, normal otherwise.
     */
    public static Drawable createPressedDrawable(Context context, Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
