/*
 * Runs VK login for the app: onCreate starts the VK SDK and requests authorization, and the
 * listener's token callbacks lead into onVkAuthorized, which fetches the user's profile. If the VK
 * birth date lacks a year, an on-screen age picker supplies one and turns away users under 18;
 * otherwise the profile goes straight to the backend. AuthorizeVkBackendTask registers for GCM
 * when no id is stored and sends the token, profile and GCM id to the backend. On success it may
 * show an update prompt once per version, and then onAuthorized decides whether to run a full VK
 * sync before MainActivity opens.
 */
package com.caldalin.caldalin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.caldalin.caldalin.Enter;
import com.caldalin.caldalin.MainActivity;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.SplashScreen;
import com.caldalin.caldalin.models.AuthorizeVkModel;
import com.caldalin.caldalin.utils.GcmHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AuthorizationVK extends Activity {
    public static final String VK_APP_ID = "YOUR_VK_APP_ID";
    public static final String sTokenKey = "VK_ACCESS_TOKEN";
    /**
     * Permissions requested on every authorize call, including the new authorize after a token
     * expires.
     */
    public static final String[] sMyScope = new String[] { "friends", "groups", "photos" };
    /**
     * Writes birth dates in the same dot-separated form that onVkAuthorized parses: two-digit day
     * and month, then a four-digit year.
     */
    private static final SimpleDateFormat vkBdateFormat = new SimpleDateFormat("dd.MM.yyyy");

    GoogleCloudMessaging gcm;
    String regid;
    GcmHelper gcmHelper;
    ProgressDialog dialog;
    public static final String APP_PREFERENCES = "GlobalSettings";
    /**
     * Preferences key for the last VK sync time, read in onAuthorized as milliseconds.
     */
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    SharedPreferences prefs;
    RelativeLayout age_window;
    Animation anim;
    Button btn_age_ok, btn_age_cancel;
    NumberPicker agePicker;
    /**
     * Latest age chosen in the picker; the OK button reads it for the under-18 check.
     */
    int selectedAge;

    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        /**
         * Пользователь не дал доступ к своим данным VK
         */
        @Override
        public void onAccessDenied(final VKError authorizationError) {
            new AlertDialog.Builder(AuthorizationVK.this)
                    .setMessage(getErrorMessage(AuthorizationVK.this, authorizationError))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Вернемся к окну авторизации caldalin
                            finish();
                            startActivity(new Intent(AuthorizationVK.this, Enter.class));
                        }
                    })
                    .show();
        }

        /**
         * Пользователь ввёл логин и пароль, согласился на доступ к его данным.
         */
        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // The token is saved under sTokenKey before the profile request, so it stays stored
            // even if that request fails.
            newToken.saveTokenToSharedPreferences(AuthorizationVK.this, sTokenKey);
            onVkAuthorized(newToken);

        }

        /**
         * Пользователь уже был авторизован ранее - ему ничего не нужно вводить.
         */
        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            // An existing token is not saved again; it goes straight to the profile request.
            onVkAuthorized(token);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // showAgeDialog relies on the age window, buttons, picker and animation fields being set
        // here.
        setContentView(R.layout.authorization_vk);

        // Инициализируем всё что нужно для работы с интерфейсом
        VKUIHelper.onCreate(this);

        // Инициализируем всё что нужно для работы с VK SDK
        VKSdk.initialize(sdkListener, VK_APP_ID);

        gcmHelper = new GcmHelper();

        prefs = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        age_window = (RelativeLayout) findViewById(R.id.set_age);
        btn_age_ok = (Button) findViewById(R.id.btn_age_ok);
        btn_age_cancel = (Button) findViewById(R.id.btn_age_cancel);
        agePicker = (NumberPicker) findViewById(R.id.agePicker);
        anim = AnimationUtils.loadAnimation(this, R.anim.info_window);

        // Starts the login at once; sdkListener receives the outcome.
        VKSdk.authorize(sMyScope, true, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Уведомляем VKUIHelper о возобновлении Activity
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Уведомляем VKUIHelper об уничтожении Activity
        VKUIHelper.onDestroy(this);
    }

    /**
     * Если приходит результат авторизации, обрабатываем здесь
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the VK SDK process the results of its own login screens.
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Сообщение об ошибке авторизации VK
     */
    public static String getErrorMessage(final Context ctx, final VKError authorizationError) {
        // Falls back to the generic authorization error string when VK gives no message.
        return authorizationError.errorMessage == null ? ctx.getString(R.string.error_authorization)
                : authorizationError.errorMessage;
    }

    /**
     * Вызывается когда авторизация VK успешно выполнена
     * 
     * @param token
     *            - токен авторизации
     */
    private void onVkAuthorized(final VKAccessToken token) {
        // Only the listed fields are filled on the returned profile, and bdate decides the next
        // step.
        VKRequest getUserInfoRequest = VKApi.users().get(VKParameters.from("fields",
                "first_name,last_name,sex,bdate,about,photo_max_orig,timezone"));
        getUserInfoRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                VKList parsedModel = (VKList) response.parsedModel;
                // The first user in the response is the logged-in user; an empty list ends in a
                // generic authorization error.
                if (parsedModel.size() > 0) {
                    final VKApiUserFull userInfo = (VKApiUserFull) parsedModel.get(0);
                    AuthorizeVkHelper.saveVkUserInfo(AuthorizationVK.this, userInfo);

                    final String birthdate = userInfo.bdate;
                    String[] parts = birthdate.split("\\.");
                    // Three dot-separated parts (day, month, year) go straight to the backend; an
                    // empty value or a day and month with no year opens the age picker.
                    if (birthdate.length() == 0 || parts.length < 3) {
                        showAgeDialog(userInfo, token);
                    } else {
                        sendAuthorizeVkRequest(token, userInfo);
                    }
                } else {
                    new AlertDialog.Builder(AuthorizationVK.this).setMessage(R.string.error_authorization)
                            .show();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // A failed request shows VK's message or the generic error and leaves the user on
                // this screen.
                new AlertDialog.Builder(AuthorizationVK.this).setMessage(getErrorMessage(
                        AuthorizationVK.this, error)).show();
            }
        });
    }

    private void showAgeDialog(final VKApiUserFull userInfo, final VKAccessToken token) {
        Calendar calendar = Calendar.getInstance();
        int selectedMonth;
        int selectedDay;
        {
            String birthdate = userInfo.bdate;
            String [] parts = birthdate.split("\\.");
            // Two parts means VK gave the day and month but hid the year, so those are kept;
            // anything else falls back to today's day and month (Calendar.MONTH is zero-based,
            // hence the +1).
            if (parts.length == 2) {
                selectedDay = Integer.valueOf(parts[0]);
                selectedMonth = Integer.valueOf(parts[1]);
            } else {
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                selectedMonth = calendar.get(Calendar.MONTH) + 1;
            }
        }
        agePicker.setMinValue(1);
        agePicker.setMaxValue(100);
        agePicker.setValue(18);
        // Applying the default of 18 right away fills bdate and selectedAge even if the user
        // presses OK without touching the picker.
        onAgeSelected(18, selectedMonth, selectedDay, userInfo);
        agePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    onAgeSelected(newVal, selectedMonth, selectedDay, userInfo);
                }
            });
        age_window.setVisibility(View.VISIBLE);
        age_window.startAnimation(anim);

        btn_age_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Under 18 ends the login: the toast shows, this screen closes and Enter opens,
                // and nothing is sent to the backend.
                if (selectedAge < 18) {
                    Toast.makeText(AuthorizationVK.this, getString(R.string.error_age), Toast.LENGTH_LONG)
                            .show();

                    finish();
                    startActivity(new Intent(AuthorizationVK.this, Enter.class));
                } else {
                    sendAuthorizeVkRequest(token, userInfo);
                }
            }
        });
        btn_age_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                startActivity(new Intent(AuthorizationVK.this, Enter.class));
            }
        });
    }

    private void onAgeSelected(int age, int month, int day, VKApiUserFull userInfo) {
        selectedAge = age;
        Calendar calendar = Calendar.getInstance();
        // Moves the year back by age, so with the month and day then set, bdate becomes that day
        // and month in the current year minus age; an age of 18 gives the current year minus 18.
        calendar.roll(Calendar.YEAR, -age);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        userInfo.bdate = vkBdateFormat.format(calendar.getTime());
    }

    private void sendAuthorizeVkRequest(VKAccessToken vkAccessToken, VKApiUserFull vkUserInfo) {
        // A missing stored GCM id becomes "", which tells the task to register in the background.
        regid = GcmHelper.getRegistrationId(getApplication());
        // The task shows a progress dialog from its constructor, so it has to be built on the UI
        // thread.
        AuthorizeVkBackendTask task = new AuthorizeVkBackendTask(vkAccessToken, vkUserInfo,
                regid == null ? "" : regid);
        task.execute(); // onAuthorized is called from onPostExecute
    }

    private void onAuthorized(AuthorizeVkModel model) {
        long timestamp = prefs.getLong(SYNC_TIMESTAMP, 0);
        // A full VK sync runs for new users or when the last sync is over 5 days old
        // (SYNC_PERIOD_MILLIS). A missing timestamp reads as 0, so that case always syncs.
        if (model.is_new == 1 || (System.currentTimeMillis() - timestamp) > SplashScreen.SYNC_PERIOD_MILLIS) {
            // showMain is deferred into the callback so that the main screen opens only after the
            // sync finishes.
            SyncVkHelper.syncVkData(this, new Runnable() {
                @Override
                public void run() {
                    showMain();
                }
            }, true);
        } else {
            showMain();
        }
    }

    private void showUpdateDialog(final AuthorizeVkModel model) {
        new AlertDialog.Builder(this).setMessage(
                getString(R.string.new_version_available) + "\n" + model.latest_soft_description)
                .setPositiveButton(getString(R.string.update_version),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the negative button continues the login; this button calls
                                // the store helper and never reaches onAuthorized.
                                AuthorizeVkHelper.showAppOnPlayMarket(AuthorizationVK.this);
                            }
                        })
                .setNegativeButton(getString(R.string.discard_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the update continues the login as if the version were
                                // current.
                                onAuthorized(model);
                            }
                        }).show();
    }

    /**
     * Показать главный экран приложения (После удачной авторизации caldalin и vk).
     */
    public void showMain() {
        // Уходим с этого экрана
        finish();
        // И показываем главный экран
        Intent i = new Intent(this, MainActivity.class);

        startActivityForResult(i, 1);
    }

    private boolean GetAccessNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // VkSdk authorization
    class AuthorizeVkBackendTask extends AsyncTask<Void, Void, AuthorizeVkModel> {
        private final VKAccessToken vkAccessToken;
        private final VKApiUserFull vkUserInfo;
        /**
         * Not final because updateGcmToken may replace an empty value with a new registration id.
         */
        private String gcmToken;

        public AuthorizeVkBackendTask(VKAccessToken vkAccessToken, VKApiUserFull vkUserInfo, String gcmToken) {
            this.vkAccessToken = vkAccessToken;
            this.vkUserInfo = vkUserInfo;
            this.gcmToken = gcmToken;

            // The constructor runs on the UI thread, so the progress dialog appears before the
            // work starts. onPostExecute dismisses it whatever the result.
            dialog = ProgressDialog.show(AuthorizationVK.this, "",
                    AuthorizationVK.this.getResources().getString(R.string.authorization), true);
        }

        @Override
        protected AuthorizeVkModel doInBackground(Void... params) {
            // Registration comes before the backend request, so the request carries the new id
            // whenever one was obtained.
            updateGcmToken();
            return AuthorizeVkHelper.sendAuthorizeVkRequest(vkAccessToken, vkUserInfo, gcmToken);
        }

        private void updateGcmToken() {
            // Registers only when no id was passed in; on any exception the token stays "" and the
            // backend request is still sent.
            if (gcmToken.equals("")) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplication());
                    }
                    // gcm.register blocks on the network, which is why this runs inside
                    // doInBackground rather than on the UI thread.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    gcmToken = regid;
                    GcmHelper.storeRegistrationId(AuthorizationVK.this, regid);
                } catch (Exception ex) {
                    gcmToken = "";
                }
            }
        }

        @Override
        protected void onPostExecute(AuthorizeVkModel model) {
            // Dismissed first so the progress dialog closes on every outcome, including errors.
            dialog.dismiss();
            // Connectivity is checked after the request, so with no network the internet error
            // shows even if a model came back.
            if (GetAccessNetwork()) {
                if (model != null) {
                    AuthorizeVkHelper.saveAuthorizeVkModel(AuthorizationVK.this, model);

                    // Only an exact match with the version literal counts as current; any other
                    // latest_soft_version, including null, takes the update branch.
                    boolean isLastVersion = "2.0.2".equals(model.latest_soft_version);
                    if (isLastVersion) {
                        onAuthorized(model);
                    } else {
                        // One flag per version: the first login that sees a new version shows the
                        // prompt and stores false, committed before the dialog opens, so later
                        // logins for that version go straight to onAuthorized.
                        String key = "SHOW_UPDATE_DIALOG" + model.latest_soft_version;
                        boolean shouldShow = prefs.getBoolean(key, true);
                        if (shouldShow) {
                            prefs.edit().putBoolean(key, false).commit();
                            showUpdateDialog(model);
                        } else {
                            onAuthorized(model);
                        }
                    }
                } else {
                    // A null model means the backend call returned nothing; the user stays on this
                    // screen with only a toast.
                    Toast.makeText(AuthorizationVK.this,
                            AuthorizationVK.this.getResources().getString(R.string.error_authorization),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AuthorizationVK.this,
                        AuthorizationVK.this.getResources().getString(R.string.error_internet),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
