/*
 * POST request to "api/syncFriendsVK/?" whose body sends only the numeric ids of the given friend
 * objects.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;

import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SyncFriendsApiRequest extends APIRequest {

    public SyncFriendsApiRequest(Activity context, JSONArray friends) {
        super(context, Tags.POST, "api/syncFriendsVK/?", null, createRequestParams(friends));
    }

    private static List<String> createRequestParams(JSONArray friends) {
        List<String> paramsPOST = new ArrayList<>();
        JSONArray ids = new JSONArray();
        for (int i=0; i<friends.length(); i++) {
            // optLong gives 0 when an object has no "id" field.
            ids.put(friends.optJSONObject(i).optLong("id"));
        }
        // The array is not URL-encoded, so friends with ids 5 and 9 give the body
        // "&friends=[5,9]".
        paramsPOST.add("&friends=" + ids.toString());
        return paramsPOST;
    }
}
