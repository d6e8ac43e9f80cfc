// Stand-in written for this project: replaces the Flurry analytics agent. Writes the calls to
// android.util.Log and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setReportLocation(boolean report) {
        Log.d(TAG, "setReportLocation " + report);
    }

    public static void onStartSession(Context ctx, String apiKey) {
        Log.d(TAG, "onStartSession " + ctx.getClass().getSimpleName());
    }

    public static void onEndSession(Context ctx) {
        Log.d(TAG, "onEndSession " + ctx.getClass().getSimpleName());
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "logEvent " + eventName + " " + params);
    }
}
