/*
 * Converts the "users" array of a search response into a list of UserModel, one per element in
 * order. Most fields are optional and read with opt* defaults, counts and distance are turned into
 * display strings, and photos are handed to PhotoModelParse. id and avatar_url are read with
 * getString, so if either is missing the JSONException ends the loop and the users parsed so far
 * are returned.
 */
package com.caldalin.caldalin.parsers;

import android.util.Log;

import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Парсер профиля искомого пользователя
 */
public class UserModelParse {

    public static List<UserModel> parse(JSONObject json){
        List<UserModel> userModels = new ArrayList<>();

        try {
            JSONArray jsonUsers = json.getJSONArray("users");

            for (int i = 0; i < jsonUsers.length(); i++) {
                JSONObject userJson = jsonUsers.getJSONObject(i);

                String id = userJson.getString("id");

                String vk_id = userJson.optString("vk_id");

                String name = userJson.optString("name");

                String last_activity_at = userJson.optString("last_activity_at");

                int weight_level = 0;
                try {
                    weight_level = userJson.optInt("weight_level");
                } catch(NumberFormatException e){
                    Log.e("JSON", "weight_level parse error", e);
                }

                // Distance follows the same rule as in profiles: any integer below 1, including
                // the default "0", becomes "менее 1", and non-integers are logged and kept.
                String distance = userJson.optString("distance", "0");

                try{
                    if(Integer.valueOf(distance) < 1)
                        distance = "менее 1";
                }  catch (NumberFormatException e) {
                    Log.e("JSON", "distance parse error", e);
                }

                int sex = userJson.optInt("sex");

                int age = userJson.optInt("age");

                String about = userJson.optString("about");

                // Counts above 99 are shown as "99+", so 150 becomes "99+" while 99 stays "99". A
                // missing key defaults to "0", and a non-integer is logged and kept.
                String common_friends_vk = userJson.optString("common_friends_vk", "0");

                try{
                    if(Integer.valueOf(common_friends_vk) > 99)
                        common_friends_vk = "99+";
                }  catch (NumberFormatException e) {
                    Log.e("JSON", "common_friends_vk parse error", e);
                }

                String common_groups_vk = userJson.optString("common_groups_vk", "0");
                try{
                    if(Integer.valueOf(common_groups_vk) > 99)
                        common_groups_vk = "99+";
                }  catch (NumberFormatException e) {
                    Log.e("JSON", "common_groups_vk parse error", e);
                }

                String avatar_url = userJson.getString("avatar_url");

                // optJSONArray returns null for a missing or non-array "photos", and
                // PhotoModelParse turns that null into an empty list.
                List<PhotoModel> photos = PhotoModelParse.parse(userJson.optJSONArray("photos"));

                UserModel userModel = new UserModel(id, vk_id, name, last_activity_at, weight_level, distance, sex, age, about, photos,
                        common_friends_vk, common_groups_vk, avatar_url);

                userModels.add(userModel);
            }
        }catch (JSONException e) {
            Log.e("JSON", "error parsing user model", e);
        }

        return userModels;

    }
}
