/*
 * Starts the app by setting up the VK SDK with any token saved on the device, reading launch flags
 * from the GlobalSettings preferences and playing the splash animation after a one second delay.
 * When the animation ends it routes to the Enter screen on a first run or when no token is stored.
 * Otherwise it opens MainActivity, first running a VK data sync if the last one is older than
 * SYNC_PERIOD_MILLIS. sdkListener keeps the stored token current, and Flurry starts a session in
 * onStart.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.caldalin.caldalin.api.AuthorizationVK;
import com.caldalin.caldalin.api.SyncVkHelper;

import java.util.Date;

public class SplashScreen extends Activity {
    Date date;
    Date saveDate;
    /**
     * When true, the user is sent to Enter instead of MainActivity; onCreate recomputes it.
     */
    boolean isFirst=true;

    public static final String IS_FIRST = "isFirst";
    public static final String APP_PREFERENCES = "GlobalSettings";
    public static final long SYNC_PERIOD_MILLIS = 432000000; //5 * 24 * 3600 * 1000 //пять дней

    SharedPreferences sPref;
    /**
     * Set when the stored date check in onCreate passes, then passed to MainActivity as the
     * isShowLikeApp extra.
     */
    boolean isShowLikeApp=false;

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VKUIHelper.onCreate(this);
        // onReceiveNewToken writes under this same preference key, so a token received on an
        // earlier launch is reused here.
        VKAccessToken vkAccessToken = VKAccessToken.tokenFromSharedPreferences(this, "VK_ACCESS_TOKEN");
        if (vkAccessToken == null)
            VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
        else
            VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID", vkAccessToken);
        setContentView(R.layout.splash_screen);
        sPref=getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        sPref.edit().putBoolean("IS_SHOW_EVENT_LOCATION",true).commit();
        // A stored token is also required: without one the user goes through Enter even if the
        // first-run flag was cleared.
        isFirst= sPref.getBoolean(IS_FIRST,true) || vkAccessToken==null;
        // With no stored date the default 0 is used, so the elapsed time below equals the current
        // epoch time in milliseconds.
        saveDate =new Date(sPref.getLong("date",0L));
        date=new Date();
        // When the check passes, the current time is stored, so the next launch measures from now.
        if((date.getTime()-saveDate.getTime())>86400000000L) {
            SharedPreferences.Editor ed=sPref.edit();
            ed.putLong("date",date.getTime());
            ed.commit();
            isShowLikeApp=true;
        }
        final ImageView image_splash = (ImageView) findViewById(R.id.imageView_splash);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash);
        // The listener is attached before the delayed start below, because routing happens only in
        // onAnimationEnd.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                image_splash.setVisibility(View.GONE);
                if(isFirst) {
                    startActivity(new Intent(SplashScreen.this, Enter.class));
                }
                else{
                    // SYNC_TIMESTAMP defaults to 0, so a device that has never synced always syncs
                    // before MainActivity opens.
                    final long syncTimestamp = sPref.getLong("SYNC_TIMESTAMP",0);
                    if(System.currentTimeMillis() - syncTimestamp > SYNC_PERIOD_MILLIS){
                        // showMain is passed as the callback, so MainActivity opens only once the
                        // helper runs it.
                        SyncVkHelper.syncVkData(SplashScreen.this, new Runnable() {
                            @Override
                            public void run() {
                                showMain();
                            }
                        }, false);
                    }else{
                        showMain();
                    }
                }
            }
        });
        // Waits 1000 ms before starting the animation, which keeps the splash image on screen for
        // that long.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                image_splash.startAnimation(anim);
            }
        }, 1000);
    }

    /**
     * Field initializers run when the activity object is created, before onCreate, so this
     * listener is ready when it is passed to VKSdk.initialize.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // An expired token starts a new authorization with the app's scope; the resulting
            // token arrives in onReceiveNewToken.
            VKSdk.authorize(AuthorizationVK.sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            new AlertDialog.Builder(SplashScreen.this)
                    .setMessage(AuthorizationVK.getErrorMessage(SplashScreen.this, authorizationError))
                    .show();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // Saved under the key onCreate reads, so later launches find a token and can skip
            // Enter.
            newToken.saveTokenToSharedPreferences(SplashScreen.this, "VK_ACCESS_TOKEN");
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    /**
     * Passes isShowLikeApp along and starts MainActivity for a result with request code 1.
     */
    private void showMain(){
        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowLikeApp", isShowLikeApp);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.splash_screen);
    }
}
