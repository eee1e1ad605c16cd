package com.sydato.android.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Lowers the colour's brightness by amount (0 to 1); with keepAlpha false the result is opaque.
     */
    public static int darkenColorByAmount(int color, float amount, boolean keepAlpha) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] - amount);
        return Color.HSVToColor(keepAlpha ? Color.alpha(color) : 255, hsv);
    }

    public static int darken(int color, float amount) {
        return darkenColorByAmount(color, amount, true);
    }

    /**
     * Multiplies the colour's alpha by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
