// Stand-in written for this project: replaces the Crashlytics crash reporter. Writes the calls to
// android.util.Log and sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable t) {
        Log.e(TAG, "logException", t);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
