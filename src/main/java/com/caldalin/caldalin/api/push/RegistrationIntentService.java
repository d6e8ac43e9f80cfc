package com.caldalin.caldalin.api.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.api.AuthorizeVkHelper;
import com.caldalin.caldalin.models.AuthorizeVkModel;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.utils.GcmHelper;

/**
 * Кидалово для регистрации устройства на gcm
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only refreshes when a registration id is already stored. An empty or missing id means
        // pushes were never registered, so the service does nothing.
        String reg_id = GcmHelper.getRegistrationId(this);
        if (TextUtils.isEmpty(reg_id)) {
            // pushes not been registered
            return;
        }

        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                InstanceID instanceID = InstanceID.getInstance(this);
                // The token is requested for the sender id from resources with scope "GCM". The
                // call may block on the network, which the IntentService worker thread allows.
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                Log.i(TAG, "GCM Registration Token received");
                GcmHelper.storeRegistrationId(this, token);


                // Send the registration token to our server
                sendRegistrationToServer(token);
            }

        } catch (Exception e) {
            // Any failure from the token request or the send is logged and dropped, and the intent
            // is not retried.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Persist registration to third-party servers.
     *
     * @param token The new token.
     */
    private boolean sendRegistrationToServer(String token) {
        try {
            // Reads the stored VK token under key "VK_ACCESS_TOKEN". It is sent together with the
            // VK user info and the new push token.
            VKAccessToken vkToken = VKAccessToken.tokenFromSharedPreferences(this, "VK_ACCESS_TOKEN");
            VKApiUserFull vkUser = AuthorizeVkHelper.getVkUserInfo(this);

            AuthorizeVkModel auth = AuthorizeVkHelper.sendAuthorizeVkRequest(vkToken, vkUser, token);

            // authorized success
            if (auth.status == ResponseStatus.OK) {
                // Only status 1 counts as success, and only then is the returned model persisted.
                // Any other status leaves stored data unchanged.
                AuthorizeVkHelper.saveAuthorizeVkModel(this, auth);
                return true;
            } else {
                return false;
            }

        } catch (Exception eRegisterPush) {
            // Any exception from reading VK data or from the request makes this report false.
            Log.i(TAG, "Couldn't send reg token to server", eRegisterPush);
            return false;
        }
    }
}
