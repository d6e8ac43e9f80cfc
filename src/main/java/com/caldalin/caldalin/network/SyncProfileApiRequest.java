/*
 * POST request to "api/syncProfileVK/?" that sends the whole profile object, URL-encoded, as the
 * single body parameter "&profile=".
 */
package com.caldalin.caldalin.network;

import android.app.Activity;
import android.net.Uri;

import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncProfileApiRequest extends APIRequest {

    public SyncProfileApiRequest(Activity context, JSONObject profile) {
        super(context, Tags.POST, "api/syncProfileVK/?", null, createRequestParams(profile));
    }

    private static List<String> createRequestParams(JSONObject profile) {
        List<String> paramsPOST = new ArrayList<>();
        paramsPOST.add("&profile=" + Uri.encode(profile.toString()));
        return paramsPOST;
    }
}
