/*
 * Copies the logged-in user's VK friends, groups, profile fields and, optionally, recent profile
 * photos to the app's server and local store. A VK batch fetches the data while a progress dialog
 * is shown. The private overload then queues one sync request per data set on AsyncTask's serial
 * executor, so they run one after another. The dialog is dismissed on a VK error, on a JSON
 * parsing error, or after the profile request completes. The profile request's completion also
 * records a sync timestamp and runs the caller's callback.
 */
package com.caldalin.caldalin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.databases.ProfileBase;
import com.caldalin.caldalin.network.SetPhotosApiRequest;
import com.caldalin.caldalin.network.SyncFriendsApiRequest;
import com.caldalin.caldalin.network.SyncGroupsApiRequest;
import com.caldalin.caldalin.network.SyncProfileApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncVkHelper {

    /**
     * The number of newest profile-album photos requested when photos are synced.
     */
    public static final int VK_PHOTOS_COUNT = 5;

    /**
     * The callback runs only after a complete sync. When VK or JSON parsing fails, the user sees a
     * toast instead and the callback is not called.
     */
    public static void syncVkData(final Activity context,
                                  final Runnable callback,
                                  final boolean setPhotos) {
        VKRequest vkRequestFriends = VKApi.friends().get(VKParameters.from("fields", "photo_200_orig"));
        VKRequest vkRequestGroups = VKApi.groups().get(VKParameters.from("extended", 1));
        VKRequest vkRequestUser = VKApi.users()
                .get(VKParameters.from("fields",
                        "occupation,activities,interests,music,movies,tv,books,games,quotes,personal"));

        VKBatchRequest batch;
        if(setPhotos) {
            VKRequest vkRequestPhotos = VKApi.photos().get(
                    VKParameters.from("album_id", "profile", "count", VK_PHOTOS_COUNT, "rev", 1));
            batch = new VKBatchRequest(vkRequestFriends, vkRequestGroups, vkRequestUser, vkRequestPhotos);
        }else{
            batch = new VKBatchRequest(vkRequestFriends, vkRequestGroups, vkRequestUser);
        }
        // The dialog is indeterminate and stays up until one of the paths below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.profile_sync_message), true);
        batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
            @Override
            public void onComplete(VKResponse[] responses) {
                super.onComplete(responses);
                VKResponse vkResponseFriends = responses[0];
                VKResponse vkResponseGroups = responses[1];
                VKResponse vkResponseUser = responses[2];
                // Stays null when photos were not requested, which tells the next step to skip the
                // photo upload.
                JSONArray photosJsonArray = null;
                try {
                    if(setPhotos){
                        // A fourth response exists only when the photo request was added to the
                        // batch.
                        VKResponse vkResponsePhotos = responses[3];
                        photosJsonArray = vkResponsePhotos.json
                                .getJSONObject("response").getJSONArray("items");
                    }
                    JSONArray groupsJsonArray = vkResponseGroups.json
                            .getJSONObject("response").getJSONArray("items");
                    JSONArray friendsJsonArray = vkResponseFriends.json
                            .getJSONObject("response").getJSONArray("items");
                    // users.get returns an array, and the current user is its only element.
                    JSONObject userJsonObject = vkResponseUser.json
                            .getJSONArray("response").getJSONObject(0);

                    syncVkData(context, groupsJsonArray, friendsJsonArray, photosJsonArray,
                            userJsonObject, progressDialog, callback);
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Crashlytics.logException(e);
                    Toast.makeText(context, context.getString(R.string.error_sync), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                progressDialog.dismiss();
                Crashlytics.log(error == null ? "VKError(null)" : error.toString());
                Toast.makeText(context, context.getString(R.string.error_sync), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On the serial executor, each request starts only after the one queued before it has
     * finished, so the requests run in the order they are queued here.
     */
    private static void syncVkData(final Activity context,
                                   final JSONArray groups,
                                   final JSONArray friends,
                                   final JSONArray photos,
                                   final JSONObject profile,
                                   final ProgressDialog progressDialog,
                                   final Runnable callback) {
        new SyncGroupsApiRequest(context, groups) {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // The groups are saved locally through ProfileBase on the background thread before
                // the request's own background work runs.
                new ProfileBase(context).saveVkGroups(groups);
                return super.doInBackground(params);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        new SyncFriendsApiRequest(context, friends) {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Friends are stored locally in the same way as groups, before their request's own
                // work.
                new ProfileBase(context).saveVkFriends(friends);
                return super.doInBackground(params);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        if(photos != null){
            new SetPhotosApiRequest(context, photos)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        // Runs last on the serial executor, so it finishes after the other sync requests
        new SyncProfileApiRequest(context, profile) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressDialog.dismiss();
                SharedPreferences appPreferences = context.getSharedPreferences("GlobalSettings", Activity.MODE_PRIVATE);
                // The time the sync finished goes into the same "GlobalSettings" file that the
                // authorize helper uses.
                appPreferences.edit().putLong("SYNC_TIMESTAMP", System.currentTimeMillis()).commit();
                callback.run();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
