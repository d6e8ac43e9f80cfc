// Stand-in written for this project: replaces the VK SDK's response: the whole reply JSON and the
// model parsed from it (VKList of VKApiUserFull for users.get, VKPhotoArray for photos.get, else null).
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;
    public Object parsedModel;

    VKResponse(JSONObject json, Object parsedModel) {
        this.json = json;
        this.parsedModel = parsedModel;
    }
}
