/*
 * POST request to "api/setPhotosVK/?" whose body is "&photos=" plus a URL-encoded JSON array of
 * objects with url and rank fields. The array is built either from PhotoModel objects or from raw
 * JSON photo objects.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhotosApiRequest extends APIRequest {

    public SetPhotosApiRequest(Activity context, JSONArray photos) {
        super(context, Tags.POST, "api/setPhotosVK/?", null, createRequestParams(photos));
    }

    public SetPhotosApiRequest(Activity context, List<PhotoModel> photos) {
        super(context, Tags.POST, "api/setPhotosVK/?", null, createRequestParams(photos));
    }

    /**
     * Ranks are ints counted from 1 in list order, so three photos get ranks 1, 2 and 3. Each url
     * comes straight from the model.
     */
    private static List<String> createRequestParams(List<PhotoModel> photos) {

        JSONArray photosJson = new JSONArray();
        int rank = 1;
        for (PhotoModel photo : photos) {

            try {
                JSONObject photoJson = new JSONObject();
                photoJson.put("url", photo.url);
                photoJson.put("rank", rank++);
                photosJson.put(photoJson);
            } catch (JSONException e) {
                Log.e("JSON", "error parsing photos", e);
            }
        }

        List<String> paramsPOST = new ArrayList<>();
        paramsPOST.add("&photos=" + Uri.encode(photosJson.toString()));
        return paramsPOST;
    }

    /**
     * url comes from each element's "photo_604" field, which is "" if that field is missing. rank
     * is the string of the element's position plus one.
     */
    private static List<String> createRequestParams(JSONArray photosRaw) {
        JSONArray photos = new JSONArray();
        for (int i=0; i<photosRaw.length(); i++) {
            try {
                // An element that is not a JSON object is logged and skipped, but the ranks still
                // follow the positions. If only elements 0 and 2 are objects, they get ranks "1"
                // and "3".
                JSONObject photoRaw = photosRaw.getJSONObject(i);
                JSONObject photo = new JSONObject();
                photo.put("url", photoRaw.optString("photo_604"));
                photo.put("rank", String.valueOf(i+1));
                photos.put(photo);
            } catch (JSONException e) {
                Log.e("JSON", "error parsing photos", e);
            }
        }

        List<String> paramsPOST = new ArrayList<>();
        paramsPOST.add("&photos=" + Uri.encode(photos.toString()));
        return paramsPOST;
    }
}
