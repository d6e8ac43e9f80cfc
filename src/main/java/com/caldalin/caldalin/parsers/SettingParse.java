/*
 * Reads a user's search and notification settings from a JSON object into a SettingModel. Each key
 * has its own try block and fallback, so one missing or mistyped value does not affect the others.
 * Values pass through instance fields that each call to parse overwrites.
 */
package com.caldalin.caldalin.parsers;

import com.caldalin.caldalin.models.SettingModel;
import com.caldalin.caldalin.tags.JSONParams;

import org.json.JSONObject;

/**
 * Парсер настроек пользователя
 */
public class SettingParse {
    static JSONParams JSON_PARAMS = new JSONParams();

    int status;
    int sex;
    int radius;
    int age_from;
    int age_to;
    boolean is_show_male;
    boolean is_show_female;
    boolean is_notification_likes;
    boolean is_notification_messages;

    public SettingModel parse(JSONObject json){
        SettingModel settingModel;

        try{
            status = json.getInt("status");
        } catch (Exception e) {
            status = 0;
        }
        try{
            sex = json.getInt("sex");
        } catch (Exception e) {
            sex = 1;
        }
        try{
            radius = json.getInt("radius");
        } catch (Exception e) {
            radius = 1;
        }
        try{
            age_from = json.getInt("age_from");
        } catch (Exception e) {
            age_from = 18;
        }
        // age_to is capped at 55 both as the fallback and as an upper bound, so 60 becomes 55
        // while 40 is kept. No lower bound and no check against age_from is applied.
        try{
            age_to = json.getInt("age_to");
            if(age_to > 55)
                age_to = 55;
        } catch (Exception e) {
            age_to = 55;
        }
        // All four flags fall back to true, so a response that omits them leaves every filter and
        // notification switched on.
        try{
            is_show_male = json.getBoolean("is_show_male");
        } catch (Exception e) {
            is_show_male = true;
        }
        try{
            is_show_female = json.getBoolean("is_show_female");
        } catch (Exception e) {
            is_show_female = true;
        }
        try{
            is_notification_likes = json.getBoolean("is_notification_likes");
        } catch (Exception e) {
            is_notification_likes = true;
        }
        try{
            is_notification_messages = json.getBoolean("is_notification_messages");
        } catch (Exception e) {
            is_notification_messages = true;
        }

        settingModel = new SettingModel(sex, radius, age_from, age_to, is_show_male, is_show_female, is_notification_likes, is_notification_messages);

        return settingModel;
    }
}
