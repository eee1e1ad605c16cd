/*
 * Shows a short toast centred horizontally near the bottom of the screen. The resource-id overload
 * resolves the string and hands it to the String overload.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts shown at the bottom of the screen.
 */
public class ToastUtil {
    private static final int BOTTOM_OFFSET_DP = 64;

    public static void showToastBottom(Context context, int messageResId) {
        showToastBottom(context, context.getString(messageResId));
    }

    public static void showToastBottom(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Converts 64 dp to pixels. On a density 2.0 screen the toast sits 128 px above the
        // bottom, and the cast drops any fraction.
        int offset = (int) (BOTTOM_OFFSET_DP * context.getResources().getDisplayMetrics().density);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
        toast.show();
    }
}
