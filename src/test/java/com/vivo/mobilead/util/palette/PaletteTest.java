package com.vivo.mobilead.util.palette;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaletteTest {
    private static final int DEFAULT = 0xFF55C5FF;

    /** A 100 x 100 bitmap of the background colour, then from the top left each {colour, pixels} pair. */
    private static Bitmap bitmap(int background, int... bands) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        for (int i = 0, p = 0; i < bands.length; i += 2) {
            for (int end = p + bands[i + 1]; p < end; p++) {
                bitmap.setPixel(p % 100, p / 100, bands[i]);
            }
        }
        return bitmap;
    }

    private static int vibrant(Bitmap bitmap) {
        int[] colour = {0};
        new Palette.PaletteBuilder(bitmap).generate(palette -> colour[0] = palette.getVibrantColor(DEFAULT));
        return colour[0];
    }

    @Test
    public void theVividMidLightColourWinsOverGreysTooDarkOrLightAndASpeck() {
        // on grey: white, black, saturated navy (too dark) and pink (too light), the vivid blue,
        // and 99 of the 10000 pixels pure red
        assertEquals(0xFF3070C0, vibrant(bitmap(0xFF808080, 0xFFFFFFFF, 1000, 0xFF000000, 1000,
                0xFF000080, 1000, 0xFFFF8080, 1000, 0xFF3070C0, 500, 0xFFFF0000, 99)));
    }

    @Test
    public void allGreyGivesTheDefault() {
        assertEquals(DEFAULT, vibrant(bitmap(0xFF808080, 0xFF404040, 3000, 0xFFC0C0C0, 3000, 0xFF8A7F7F, 3000)));
    }
}
