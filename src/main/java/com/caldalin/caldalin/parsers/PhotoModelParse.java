/*
 * Maps a JSON array of photo objects to PhotoModel instances holding an id, rank and url.
 */
package com.caldalin.caldalin.parsers;

import android.util.Log;

import com.caldalin.caldalin.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Парсер колекции фото пользователя
 */
public class PhotoModelParse {

    public static List<PhotoModel> parse(JSONArray photosArray){
        List<PhotoModel> photos = new ArrayList<>();

        // A null array yields an empty list. A bad element is logged and skipped while later
        // elements are still read, and optString turns missing fields into empty strings.
        if(photosArray != null)
            for (int j = 0; j < photosArray.length(); j++) {
                try {
                    JSONObject photoObject = photosArray.getJSONObject(j);
                    photos.add(new PhotoModel(photoObject.optString("id"), photoObject.optString("rank"), photoObject.optString("url")));
                } catch (JSONException e) {
                    Log.e("JSON", "error parsing photos", e);
                }
            }

        return photos;
    }
}
