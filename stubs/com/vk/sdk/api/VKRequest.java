// Stand-in written for this project: replaces the VK SDK's request. Sends the method over HTTP GET
// to (system property vk.api) + method + "?" + params + access_token, off the main thread, and
// calls the listener on the main thread.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class VKRequest {
    private final String method;
    private final VKParameters params;
    private Class<?> modelClass;

    public VKRequest(String method, VKParameters params, Class<?> modelClass) {
        this.method = method;
        this.params = params;
        this.modelClass = modelClass;
    }

    public void setModelClass(Class<?> c) {
        modelClass = c;
    }

    public void executeWithListener(final VKRequestListener l) {
        final String token = sessionToken();
        new Thread(() -> {
            try {
                VKResponse r = run(token);
                onMain(() -> l.onComplete(r));
            } catch (Exception e) {
                onMain(() -> l.onError(new VKError(reason(e))));
            }
        }).start();
    }

    /** Sends the request on the calling thread; throws on a failed call or an error reply. */
    public VKResponse run(String token) throws Exception {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet())
            q.append(enc(e.getKey())).append('=').append(enc(String.valueOf(e.getValue()))).append('&');
        q.append("access_token=").append(enc(token));
        // The base URL comes from the system property vk.api rather than the VK API host, and no
        // version (v) or language parameter is added as the VK SDK does.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vk.api") + method + "?" + q).openConnection();
        JSONObject json;
        try (InputStream in = c.getInputStream()) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
        JSONObject err = json.optJSONObject("error");
        if (err != null)
            throw new IOException("VK API error " + err.optInt("error_code") + ": " + err.optString("error_msg"));
        return new VKResponse(json, parse(json));
    }

    private Object parse(JSONObject json) {
        if (modelClass == VKPhotoArray.class) {
            VKPhotoArray photos = new VKPhotoArray();
            JSONObject r = json.optJSONObject("response");
            JSONArray items = r == null ? null : r.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) photos.add(new VKApiPhoto(items.optJSONObject(i)));
            return photos;
        }
        if (modelClass == VKApiUserFull.class) {
            VKList<VKApiUserFull> users = new VKList<>();
            JSONArray r = json.optJSONArray("response");
            for (int i = 0; r != null && i < r.length(); i++) users.add(new VKApiUserFull().parse(r.optJSONObject(i)));
            return users;
        }
        return null;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String sessionToken() {
        VKAccessToken t = VKSdk.getAccessToken();
        return t == null || t.accessToken == null ? "" : t.accessToken;
    }

    public static String reason(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
