// Stand-in written for this project: replaces the VK SDK's photo model; keeps the photo_604 URL.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiPhoto {
    public String photo_604;

    public VKApiPhoto(JSONObject o) {
        photo_604 = o == null ? "" : o.optString("photo_604");
    }
}
