/*
 * POST request to "api/syncGroupsVK/?" whose body sends only the numeric ids of the given group
 * objects.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;
import android.net.Uri;

import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SyncGroupsApiRequest extends APIRequest {

    public SyncGroupsApiRequest(Activity context, JSONArray groups) {
        super(context, Tags.POST, "api/syncGroupsVK/?", null, createRequestParams(groups));
    }

    private static List<String> createRequestParams(JSONArray groups) {
        List<String> paramsPOST = new ArrayList<>();
        JSONArray ids = new JSONArray();
        for (int i=0; i<groups.length(); i++) {
            ids.put(groups.optJSONObject(i).optLong("id"));
        }
        // Uri.encode escapes the brackets and commas, so groups with ids 5 and 9 give
        // "&groups=%5B5%2C9%5D". An object with no "id" contributes 0.
        paramsPOST.add("&groups=" + Uri.encode(ids.toString()));
        return paramsPOST;
    }
}
