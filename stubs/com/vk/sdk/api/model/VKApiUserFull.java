// Stand-in written for this project: replaces the VK SDK's user model; holds the users.get fields
// the app reads (missing strings become "").
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
    public String first_name;
    public String bdate;
    public int sex;
    public String about;
    public String photo_100;
    public int timezone;

    public VKApiUserFull parse(JSONObject o) {
        if (o == null) o = new JSONObject();
        first_name = o.optString("first_name");
        bdate = o.optString("bdate");
        sex = o.optInt("sex");
        about = o.optString("about");
        photo_100 = o.optString("photo_100");
        timezone = o.optInt("timezone");
        return this;
    }
}
