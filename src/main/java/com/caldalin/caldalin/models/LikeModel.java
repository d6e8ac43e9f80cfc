/*
 * Mutable record for one entry of a list of likes. The user's photo can be held as a ready
 * Drawable, as a link, or as both.
 */
package com.caldalin.caldalin.models;

import android.graphics.drawable.Drawable;

public class LikeModel {
    public int mutual;
    public Drawable userPhotoDrawable;
    public String userPhotoLink;
    public String name;
    /**
     * The constructor fills this from its parameter named id_user.
     */
    public String user_id;
    public LikeModel(int mutual, Drawable userPhotoDrawable, String userPhotoLink, String name,String id_user) {
        this.mutual = mutual;
        this.userPhotoDrawable = userPhotoDrawable;
        this.userPhotoLink = userPhotoLink;
        this.name = name;
        this.user_id = id_user;
    }
}
