/*
 * Sends one screen hit per onStart under the name given to the constructor; a null or empty name
 * is stored as "" and sends nothing.
 */
package com.caldalin.caldalin.analytics;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class AnalyticsFragment extends Fragment {
    protected String analyticsScreenName;

    @SuppressLint("ValidFragment")
    public AnalyticsFragment(String screenName) {
        this.analyticsScreenName = screenName == null ? "" : screenName;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!analyticsScreenName.isEmpty())
            CaldalinAnalytics.hitScreen(analyticsScreenName);
    }
}
