package com.vivo.mobilead.util.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the most vivid mid-light colour of a bitmap.
 */
public class Palette {

    public interface PaletteListener {
        void onGenerated(Palette palette);
    }

    public static class PaletteBuilder {
        private final Bitmap bitmap;

        public PaletteBuilder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Computes the palette on the calling thread and hands it to the listener. */
        public void generate(PaletteListener listener) {
            listener.onGenerated(new Palette(bitmap));
        }
    }

    private boolean hasVibrant;
    private int vibrantColor;

    private Palette(Bitmap bitmap) {
        // About 10000 samples, whatever the bitmap's size.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, (int) Math.sqrt((double) width * height / 10000));
        // Bucket of 4 bits per channel -> {count, sum of red, sum of green, sum of blue}.
        Map<Integer, long[]> buckets = new HashMap<Integer, long[]>();
        int total = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 128) {
                    continue;
                }
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                long[] sums = buckets.get(key);
                if (null == sums) {
                    sums = new long[4];
                    buckets.put(key, sums);
                }
                sums[0]++;
                sums[1] += r;
                sums[2] += g;
                sums[3] += b;
                total++;
            }
        }
        float bestSaturation = -1;
        long bestCount = 0;
        for (long[] sums : buckets.values()) {
            // Buckets under 1% of the samples are noise.
            if (sums[0] * 100 < total) {
                continue;
            }
            int color = Color.rgb((int) (sums[1] / sums[0]), (int) (sums[2] / sums[0]), (int) (sums[3] / sums[0]));
            // HSL saturation and lightness, each 0..1.
            float max = Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color))) / 255f;
            float min = Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color))) / 255f;
            float l = (max + min) / 2;
            float sat = max == min ? 0 : (max - min) / (1 - Math.abs(2 * l - 1));
            if (sat < 0.35f || l < 0.3f || l > 0.7f) {
                continue;
            }
            // Most saturated wins; the larger bucket breaks a tie.
            if (sat > bestSaturation || (sat == bestSaturation && sums[0] > bestCount)) {
                bestSaturation = sat;
                bestCount = sums[0];
                vibrantColor = color;
                hasVibrant = true;
            }
        }
    }

    public int getVibrantColor(int defaultColor) {
        return hasVibrant ? vibrantColor : defaultColor;
    }
}
