// Stand-in written for this project: replaces the VK SDK's access token. Holds the token and the
// user id, and stores/restores them in the app's default SharedPreferences under the given key.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VKAccessToken {
    public String accessToken;
    public String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public void saveTokenToSharedPreferences(Context ctx, String key) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(key + ".accessToken", accessToken)
                .putString(key + ".userId", userId)
                .apply();
    }

    /** Returns null when nothing is stored under key. */
    public static VKAccessToken tokenFromSharedPreferences(Context ctx, String key) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        String t = p.getString(key + ".accessToken", null);
        return t == null ? null : new VKAccessToken(t, p.getString(key + ".userId", null));
    }
}
