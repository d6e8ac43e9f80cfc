/*
 * Writes the user's search and notification settings from a SettingModel into the private
 * "GlobalSettings" SharedPreferences, keyed by the same names the server JSON uses.
 */
package com.caldalin.caldalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldalin.caldalin.models.SettingModel;
import com.caldalin.caldalin.tags.JSONParams;
import com.caldalin.caldalin.tags.Tags;

public class SaveLocalSetting {

    Context context;
    /**
     * Reads of SETTING go through this shared instance.
     */
    static Tags TAGS = new Tags();
    SharedPreferences sPref;


    public SaveLocalSetting(Context context) {
        this.context = context;
    }

    public void save(SettingModel settingModel){

        sPref = context.getSharedPreferences(TAGS.SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putInt(JSONParams.SEX, settingModel.sex);
        ed.putInt(JSONParams.RADIUS, settingModel.radius);
        ed.putInt(JSONParams.AGE_FROM, settingModel.age_from);
        ed.putInt(JSONParams.AGE_TO, settingModel.age_to);

        ed.putBoolean(JSONParams.IS_SHOW_MALE, settingModel.is_show_male);
        ed.putBoolean(JSONParams.IS_SHOW_FEMALE, settingModel.is_show_female);
        ed.putBoolean(JSONParams.IS_NOTIFICATION_LIKES, settingModel.is_notification_likes);
        ed.putBoolean(JSONParams.IS_NOTIFICATION_MESSAGES, settingModel.is_notification_messages);

        // commit writes synchronously before returning, so code reading the preferences after save
        // sees the new values.
        ed.commit();

    }

}
