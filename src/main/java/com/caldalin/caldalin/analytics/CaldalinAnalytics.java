/*
 * Provides static helpers over the application's shared Google Analytics instance and tracker.
 * globalInit is meant to run once with the application, and the start and stop calls pair up
 * around an activity's visible period.
 */
package com.caldalin.caldalin.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.caldalin.caldalin.CaldalinApplication;

public class CaldalinAnalytics {
    public static void stopGoogleAnalyticsForActivity(Activity activity) {
        GoogleAnalytics.getInstance(CaldalinApplication.getApplication()).reportActivityStop(
                activity);
    }

    public static void startGoogleAnalyticsForActivity(Activity activity) {
        GoogleAnalytics.getInstance(CaldalinApplication.getApplication()).reportActivityStart(
                activity);
    }

    public static void hitScreen(String screenName) {
        Tracker tracker = CaldalinApplication.getApplication().getTracker();
        // The screen name is set only for this hit and cleared afterwards, so later hits on the
        // shared tracker do not inherit it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.setScreenName(null);
    }

    public static void hitEvent(String event) {
        Tracker tracker = CaldalinApplication.getApplication().getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("User action").setAction(event).build());
        tracker.setScreenName(null);
    }

    public static void globalInit(CaldalinApplication application) {
        // Auto activity reports are switched on, and the getTracker call that follows creates the
        // tracker before any hit needs it.
        GoogleAnalytics.getInstance(application).enableAutoActivityReports(application);
        /* Initialize tracker. */
        application.getTracker();
    }
}
