package com.caldalin.caldalin.utils;

import android.content.Context;

/**
 * Screen size helpers, from the display metrics of the given context.
 */
public class UiUtils {
    public static int getDisplayWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounded pixels for dp, e.g. 9 for 3 dp at density 3.0.
     */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
