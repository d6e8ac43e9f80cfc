/*
 * Writes the user's profile data into the four tables of profileDB.db. Each save method opens its
 * own ProfileDBHelper, deletes the whole target table, and then inserts one row per item through a
 * single ContentValues that is cleared before each row, so every call replaces the stored set
 * instead of merging with it.
 */
package com.caldalin.caldalin.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.ProfileModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileBase {

    Context context;

    public ProfileBase(Context cont) {
        context = cont;
    }

    // Сохранение профиля и его фотографий в бд
    public void save(ProfileModel profileModel){
        // Both profile and photos are emptied, so the profile table ends with one row; age goes in
        // as a string to match the text column, e.g. 25 is stored as "25".
        try{
            ProfileDBHelper dbHelper = new ProfileDBHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            database.delete("profile", null, null);
            database.delete("photos", null, null);

            PhotoModel photoModel;

            ContentValues cv = new ContentValues();

            cv.put("name", profileModel.name);
            cv.put("avatar", profileModel.avatar);
            cv.put("about", profileModel.about);
            cv.put("age", String.valueOf(profileModel.age));

            database.insert("profile", null, cv);

            for(int i = 0 ; i < profileModel.photosModels.size(); i++){
                cv.clear();
                photoModel = profileModel.photosModels.get(i);
                cv.put("id", photoModel.id);
                cv.put("url", photoModel.url);
                database.insert("photos", null, cv);
            }

            dbHelper.close();
        }catch(Exception e){}
    }

    // Сохранение списка фотографий в бд
    public void savePhotos(List<PhotoModel> photos){
        try{
            ProfileDBHelper dbHelper = new ProfileDBHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // Only the photos table is replaced here; the profile row is left as it is.
            database.delete("photos", null, null);

            ContentValues cv = new ContentValues();

            for(PhotoModel photo : photos){
                cv.clear();
                cv.put("id", photo.id);
                cv.put("url", photo.url);
                database.insert("photos", null, cv);
            }

            dbHelper.close();
        }catch(Exception e){}
    }

    public void saveVkGroups(JSONArray groups) {
        ProfileDBHelper dbHelper = new ProfileDBHelper(context);
        try{
            JSONObject group;

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            database.delete("groups", null, null);

            ContentValues cv = new ContentValues();

            for(int i = 0; i < groups.length(); i++){
                cv.clear();
                // optJSONObject gives null for an element that is not an object; the optString
                // call after it then throws, the error is logged, and groups inserted before it
                // stay while later ones are not saved.
                group = groups.optJSONObject(i);
                cv.put("name", group.optString("name"));
                cv.put("photo_url", group.optString("photo_100"));
                database.insert("groups", null, cv);
            }
        }catch(Exception e){
            Log.e("DB","save vk data error", e);
        }finally{
            // Closing in finally releases the helper whether the loop ends normally or through an
            // exception.
            dbHelper.close();
        }
    }

    /**
     * Missing "id", "first_name", "last_name" or "photo_200_orig" keys are stored as "" through
     * optString, so one incomplete friend does not end the save.
     */
    public void saveVkFriends(JSONArray friends) {
        ProfileDBHelper dbHelper = new ProfileDBHelper(context);
        try {
            JSONObject frend;

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            database.delete("frends", null, null);

            ContentValues cv = new ContentValues();

            for (int i = 0; i < friends.length(); i++) {
                cv.clear();
                frend = friends.optJSONObject(i);
                cv.put("id", frend.optString("id"));
                // first_name and last_name are joined with one space, so first_name "A" with no
                // last_name is stored as "A ".
                cv.put("name", frend.optString("first_name") + " " + frend.optString("last_name"));
                cv.put("avatar_url", frend.optString("photo_200_orig"));
                database.insert("frends", null, cv);
            }
        } catch (Exception e) {
            Log.e("DB", "save vk data error", e);
        } finally {
            dbHelper.close();
        }
    }

}
