// Stand-in written for this project: replaces the VK SDK's session class. Keeps the listener and the
// session token; authorize() signs in with no web page, as the account whose token the system
// property vk.token holds, after asking the VK API (users.get) who that is.
package com.vk.sdk;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKError;
import org.json.JSONArray;

public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken token;

    public static void initialize(VKSdkListener l, String appId) {
        initialize(l, appId, null);
    }

    public static void initialize(VKSdkListener l, String appId, VKAccessToken t) {
        listener = l;
        token = t;
    }

    public static VKAccessToken getAccessToken() {
        return token;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        final String tok = System.getProperty("vk.token");
        new Thread(() -> {
            VKAccessToken t = null;
            String why = null;
            try {
                if (tok == null || tok.isEmpty()) {
                    why = "no VK account: system property vk.token is not set";
                } else {
                    JSONArray users = VKApi.users().get(VKParameters.from()).run(tok).json.optJSONArray("response");
                    String id = users == null ? "" : users.optJSONObject(0) == null ? "" : users.optJSONObject(0).optString("id");
                    if (id.isEmpty()) why = "no VK account answers to the token in vk.token";
                    else t = new VKAccessToken(tok, id);
                }
            } catch (Exception e) {
                why = VKRequest.reason(e);
            }
            final VKAccessToken got = t;
            final String reason = why;
            VKRequest.onMain(() -> {
                if (got != null) token = got;
                if (listener == null) return;
                if (got != null) listener.onReceiveNewToken(got);
                else listener.onAccessDenied(new VKError(reason));
            });
        }).start();
    }
}
