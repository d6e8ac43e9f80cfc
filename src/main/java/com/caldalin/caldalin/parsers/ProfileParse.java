/*
 * Builds a ProfileModel from a profile object plus optional groups and friends arrays. Scalar
 * fields are read with opt* defaults, distance is rewritten for display, and three private helpers
 * turn the groups, friends and photos into lists. Null groups or friends arrays become empty
 * lists. The photo list always holds at least one entry, because the avatar fills in when photos
 * are missing or malformed.
 */
package com.caldalin.caldalin.parsers;

import android.util.Log;

import com.caldalin.caldalin.models.FriendModel;
import com.caldalin.caldalin.models.GroupModel;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Парсер профиля пользователя
 */
public class ProfileParse {

    public static ProfileModel parse(JSONObject jsonProfile, JSONArray jsonGroups, JSONArray jsonFriends){
        String name = jsonProfile.optString("name");
        int sex = jsonProfile.optInt("sex", 1);
        int age = jsonProfile.optInt("age");
        String about = jsonProfile.optString("about");
        String last_activity = jsonProfile.optString("last_activity_at");
        String distance = jsonProfile.optString("distance", "0");

        // Any integer below 1, including the default "0", is replaced by the text "менее 1". A
        // non-integer value such as "2.5" throws, is logged, and is kept as received.
        try{
            if(Integer.valueOf(distance) < 1)
                distance = "менее 1";
        }  catch (NumberFormatException e) {
            Log.e("JSON", "distance parse error", e);
        }

        boolean is_deleted = jsonProfile.optBoolean("is_deleted");
        boolean is_blocked = jsonProfile.optBoolean("is_blocked");
        List<GroupModel> groups;
        List<PhotoModel> photoList;
        List<FriendModel> friendsList;

        // The avatar URL, which has a fixed fallback when the key is missing, is also passed to
        // parsePhotos as its placeholder image.
        String avatar = jsonProfile.optString("avatar_url", "http://images.example/avatars/no_avatar.png");

        if(jsonGroups == null){
            groups = new ArrayList<>();
        }
        else {
            groups = parseGroups(jsonGroups);
        }

        if(jsonFriends == null){
            friendsList = new ArrayList<>();
        }
        else {
            friendsList = parseFriends(jsonFriends);
        }

        photoList = parsePhotos(jsonProfile, avatar);

        ProfileModel profileModel = new ProfileModel(is_deleted, avatar, name, about,  age, sex,
                groups, photoList, friendsList, distance, last_activity, is_blocked);

        return profileModel;
    }

    /**
     * Reads name and photo_100 from each group. The first failing element ends the loop, and the
     * groups parsed before it are still returned.
     */
    private static List<GroupModel> parseGroups(JSONArray jsonGroups){
        List<GroupModel> groups = new ArrayList<>();

        try {
            for (int j = 0; j < jsonGroups.length(); j++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(j);

                GroupModel groupModel = new GroupModel(jsonGroup.getString("name"), jsonGroup.getString("photo_100"));
                groups.add(groupModel);
            }
        } catch (Exception e) {
            Log.e("JSON", "groups parse error", e);
        }

        return groups;
    }

    private static List<PhotoModel> parsePhotos(JSONObject jsonObject, String avatar){
        List<PhotoModel> photoList = new ArrayList<>();

        // A missing "photos" key or a bad element jumps to the catch, which appends the avatar.
        // Entries added before the failure stay, so two photos where the second lacks "url" give
        // [first photo, avatar].
        try {
            JSONArray jsonPhotos = jsonObject.getJSONArray("photos");

            if(jsonPhotos.length() == 0)
                photoList.add(new PhotoModel("", "", avatar));
            else
                for (int j = 0; j < jsonPhotos.length(); j++) {
                    JSONObject jsonPhoto = jsonPhotos.getJSONObject(j);

                    PhotoModel photosModel = new PhotoModel(jsonPhoto.getString("id"), jsonPhoto.getString("rank"), jsonPhoto.getString("url"));
                    photoList.add(photosModel);
                }
        }catch (Exception e) {
            photoList.add(new PhotoModel("", "", avatar));
        }

        return photoList;
    }

    private static List<FriendModel> parseFriends(JSONArray jsonFriends){
        List<FriendModel> friendsList = new ArrayList<>();

        try {
            for (int j = 0; j < jsonFriends.length(); j++) {
                JSONObject jsonFriend = jsonFriends.getJSONObject(j);

                // The display name joins first_name and last_name with one space. As with groups,
                // an error keeps only the friends parsed before it.
                FriendModel frendsModel = new FriendModel(jsonFriend.getString("first_name") + " " + jsonFriend.getString("last_name"),  jsonFriend.getString("photo_200_orig"));
                friendsList.add(frendsModel);
            }

        } catch (Exception e) {
            Log.e("JSON", "friends parse error", e);
        }

        return friendsList;
    }
}
