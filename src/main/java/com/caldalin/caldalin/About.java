/*
 * Builds the about screen: onCreate sets the layout, installs the custom action bar through
 * initActionBar, then fills in the app name and the installed version. The version comes from the
 * package manager, and if that lookup throws, the version line is formatted with an empty string
 * instead.
 */
package com.caldalin.caldalin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldalin.caldalin.analytics.AnalyticsActivity;

/**
 * Shows the app name and version, with the actionbar_app bar whose back button closes the screen.
 */
public class About extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_about);
        initActionBar();

        ((TextView) findViewById(R.id.textView_about_name)).setText(R.string.app_name);
        // Starts empty so that the format below still gets an argument when the lookup fails.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.textView_about_version)).setText(getString(R.string.about_version, versionName));
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Hiding the home icon and title and enabling the custom view leaves only the inflated
        // actionbar_app layout visible in the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its size comes from the layout params handed to
        // setCustomView, which make it fill the bar.
        View aboutActionBar = inflater.inflate(R.layout.actionbar_app, null);
        actionBar.setCustomView(aboutActionBar, lp);

        aboutActionBar.findViewById(R.id.app_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity, returning to the screen that started it.
                finish();
            }
        });
        ((TextView) aboutActionBar.findViewById(R.id.app_title)).setText(R.string.about_app);
    }
}
