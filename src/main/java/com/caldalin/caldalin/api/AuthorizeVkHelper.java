/*
 * Logs the user in to the app's own server with VK account data and keeps the results on the
 * device. sendAuthorizeVkRequest builds a parameter map from the VK token, the VK profile and the
 * device token, sends it through GETRequest and parses the JSON reply into an AuthorizeVkModel.
 * The save and get methods all use the same "GlobalSettings" preferences file, so a profile stored
 * by saveVkUserInfo can be read back later by getVkUserInfo. When the reply reports a newer
 * release, showUpdateDialog and showAppOnPlayMarket let the user open the app's store page.
 */
package com.caldalin.caldalin.api;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.models.AuthorizeVkModel;
import com.caldalin.caldalin.tags.API;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.GETRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeVkHelper {

    /**
     * Sent as the api_version parameter on each authorize request.
     */
    public static final String API_VERSION = "2.0";
    public static final String SHOW_UPDATE_DIALOG = "SHOW_UPDATE_DIALOG";
    /**
     * Turns a parsed birth date into year-month-day text for the bdate parameter.
     */
    private static final SimpleDateFormat bdateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sent as device_type so the server can tell which platform the device_token belongs to.
     */
    public static final String DEVICE_TYPE_ANDROID = "2";


    /**
     * Returns null when the server reply cannot be parsed, so callers must check for null before
     * saving or reading the model.
     */
    public static AuthorizeVkModel sendAuthorizeVkRequest(VKAccessToken vkAccessToken, VKApiUserFull vkUserInfo, String gcmToken) {

        Map<String, String> linksInMap = new HashMap<String, String>();
        linksInMap.put("device_type", DEVICE_TYPE_ANDROID);
        linksInMap.put("device_token", gcmToken);
        linksInMap.put("access_token", vkAccessToken.accessToken);
        linksInMap.put("vk_id", vkAccessToken.userId);
        linksInMap.put("api_version", API_VERSION);
        linksInMap.put("soft_version", "2.0.2");
        linksInMap.put("name", vkUserInfo.first_name);
        linksInMap.put("sex", String.valueOf(vkUserInfo.sex));
        // The birth date is reformatted rather than sent as VK gives it; see getBirthDateString.
        linksInMap.put("bdate", getBirthDateString(vkUserInfo));
        linksInMap.put("about", vkUserInfo.about);
        linksInMap.put("timezone", String.valueOf(vkUserInfo.timezone));

        String result = GETRequest.getResult(Tags.SERVER + API.AUTHORIZE_VK, linksInMap);

        return createResponseModel(result);
    }

    /**
     * Any JSONException, whether from text that is not JSON or from a missing or mistyped field,
     * leaves the model null, so a partial reply never produces a half-filled model.
     */
    private static AuthorizeVkModel createResponseModel(String result) {
        AuthorizeVkModel responseModel = null;
        try {
            JSONObject jsonObject = new JSONObject(result);

            responseModel = new AuthorizeVkModel(jsonObject.getInt("status"),
                    jsonObject.getString("latest_soft_version"),
                    jsonObject.getString("latest_soft_description"),
                    jsonObject.getString("key"),
                    jsonObject.getInt("is_new"),
                    jsonObject.getInt("user_id"));
        } catch (JSONException e) {

        }
        return responseModel;
    }

    /**
     * VK gives birth dates as day.month.year with the year optional, so only a three-part value is
     * converted. For example, "5.3.1990" becomes day 5, month 3 and year 1990, and is sent as
     * "1990-03-05". A value like "5.3" falls back to "1900-01-01".
     */
    private static String getBirthDateString(VKApiUserFull vkUserInfo) {
        String bdate;
        String[] dateArray = vkUserInfo.bdate.split("\\.");
        if (dateArray.length == 3) {
            int day = Integer.parseInt(dateArray[0]);
            int month = Integer.parseInt(dateArray[1]);
            int year = Integer.parseInt(dateArray[2]);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // Calendar months start at zero, so March (3) has to be set as 2.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            bdate = bdateFormat.format(c.getTime());
        } else {
            bdate = "1900-01-01";
        }

        return bdate;
    }

    /**
     * The keys written here must match the ones read in getVkUserInfo. commit writes to disk
     * before the method returns.
     */
    public static void saveVkUserInfo(Context context, VKApiUserFull vkApiUsersFull) {
        SharedPreferences appPreferences = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = appPreferences.edit();

        ed.putString("VKApiUserFull_first_name", vkApiUsersFull.first_name);
        ed.putString("VKApiUserFull_bdate", vkApiUsersFull.bdate);
        ed.putInt("VKApiUserFull_sex", vkApiUsersFull.sex);
        ed.putString("VKApiUserFull_about", vkApiUsersFull.about);
        ed.putString("VKApiUserFull_photo_100", vkApiUsersFull.photo_100);
        ed.putInt("VKApiUserFull_timezone", vkApiUsersFull.timezone);
        ed.commit();
    }

    /**
     * Any field never saved comes back as an empty string or 0, so the method always returns an
     * object, even before the first save.
     */
    public static VKApiUserFull getVkUserInfo(Context context) {
        SharedPreferences appPreferences = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);

        VKApiUserFull vkApiUserFull = new VKApiUserFull();
        vkApiUserFull.first_name = appPreferences.getString("VKApiUserFull_first_name", "");
        vkApiUserFull.bdate = appPreferences.getString("VKApiUserFull_bdate", "");
        vkApiUserFull.sex = appPreferences.getInt("VKApiUserFull_sex", 0);
        vkApiUserFull.about = appPreferences.getString("VKApiUserFull_about", "");
        vkApiUserFull.photo_100 = appPreferences.getString("VKApiUserFull_photo_100", "");
        vkApiUserFull.timezone = appPreferences.getInt("VKApiUserFull_timezone", 0);

        return vkApiUserFull;
    }

    public static void saveAuthorizeVkModel(Context context, AuthorizeVkModel responseModel) {
        SharedPreferences appPreferences = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = appPreferences.edit();

        // The server's integer flag is stored as a boolean that is true only for the value 1.
        ed.putBoolean("is_new", responseModel.is_new == 1);
        ed.putString("key", responseModel.key);
        ed.putString("user_id", String.valueOf(responseModel.user_id));
        // Records when this login result was saved, in milliseconds since the epoch.
        ed.putLong("date", new Date().getTime());
        ed.commit();
    }

    /**
     * The dialog text joins a fixed prompt with the release notes the server sent in
     * latest_soft_description.
     */
    public static void showUpdateDialog(final Context context, AuthorizeVkModel responseModel) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.new_version_available) + "\n" + responseModel.latest_soft_description)
                .setPositiveButton(context.getString(R.string.update_version), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showAppOnPlayMarket(context);
                    }
                })
                .setNegativeButton(context.getString(R.string.discard_update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showAppOnPlayMarket(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the market: link first, which needs an installed store app to handle it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // With no app able to open the market: link, the same package page is opened as a web
            // address instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
