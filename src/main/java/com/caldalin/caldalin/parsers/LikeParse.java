/*
 * Builds a LikeModel from the user details fixed at construction plus the "mutual" integer read
 * from a server response.
 */
package com.caldalin.caldalin.parsers;

import android.graphics.drawable.Drawable;

import com.caldalin.caldalin.models.LikeModel;
import com.caldalin.caldalin.tags.JSONParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Парсер лайков/мэтчей
 */
public class LikeParse {
    static JSONParams JSON_PARAMS = new JSONParams();

    Drawable userPhotoDrawable;
    String userPhotoLink;
    String name;
    String user_id;

    public LikeParse(Drawable userPhotoDrawable, String userPhotoLink, String name, String user_id) {
        this.userPhotoDrawable = userPhotoDrawable;
        this.userPhotoLink = userPhotoLink;
        this.name = name;
        this.user_id = user_id;
    }

    /**
     * Returns null when "mutual" is absent or not an integer, because the exception is swallowed
     * and likeModel keeps its initial null; callers must check for this.
     */
    public LikeModel parse(JSONObject json){

        LikeModel likeModel = null;

        try{
            likeModel = new LikeModel(json.getInt("mutual"), userPhotoDrawable, userPhotoLink, name, user_id);
        } catch (JSONException e) {
        }

        return likeModel;
    }


}
