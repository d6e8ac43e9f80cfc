/*
 * Reports each start and stop to Google Analytics, and in onStart sends a screen hit when a
 * subclass overrides getAnalyticsScreenName with a non-null name.
 */
package com.caldalin.caldalin.analytics;

import android.support.v7.app.ActionBarActivity;

public class AnalyticsActivity extends ActionBarActivity {
    @Override
    protected void onStart() {
        super.onStart();
        CaldalinAnalytics.startGoogleAnalyticsForActivity(this);
        String screenName = getAnalyticsScreenName();
        if (screenName != null)
            CaldalinAnalytics.hitScreen(screenName);
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CaldalinAnalytics.stopGoogleAnalyticsForActivity(this);
    }
}
