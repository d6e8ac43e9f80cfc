package com.caldalin.caldalin;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.caldalin.caldalin.analytics.CaldalinAnalytics;
import com.caldalin.caldalin.api.push.RegistrationIntentService;
import com.caldalin.caldalin.utils.InitImageLoader;

/**
 * Holds the running instance for CaldalinAnalytics and builds the shared tracker.
 */
public class CaldalinApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-0";
    private static CaldalinApplication application;
    private Tracker tracker;

    public static CaldalinApplication getApplication() {
        return application;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        return tracker;
    }

    @Override
    public void onCreate() {
        application = this;
        super.onCreate();
        CaldalinAnalytics.globalInit(this);
        new InitImageLoader(this);
        // The service does nothing until a push id is stored at login, and logout clears it.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
