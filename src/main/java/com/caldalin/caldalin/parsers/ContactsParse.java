/*
 * Turns a server JSON object holding a "messages" array into a list of MessageModel contact
 * entries, one per array element in the same order. Each entry takes the id, avatar, name,
 * creation time in seconds and new flag from its element, plus a last-message text with a
 * fallback. A parsing error is logged, and the list built up to that point is returned rather than
 * null.
 */
package com.caldalin.caldalin.parsers;

import android.util.Log;

import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.utils.GetDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Парсер контактов
 */
public class ContactsParse {
    public static List<MessageModel> parse(JSONObject json){
        List<MessageModel> messageModels = new ArrayList<>();
        try {
            JSONArray jsonMessages = json.getJSONArray("messages");

            for (int i = 0; i< jsonMessages.length(); i++) {
                JSONObject jsonObject = jsonMessages.getJSONObject(i);
                // A missing key and the literal text "null" both fall back to the fixed
                // placeholder string, so contacts without a last message show that placeholder.
                String last_message;
                try{
                    last_message = jsonObject.getString("last_message");
                    if("null".equals(last_message)){
                        last_message = "Пара подобрана";
                    }
                } catch (Exception e){
                    last_message = "Пара подобрана";
                }

                MessageModel messageModel = new MessageModel(jsonObject.getInt("id"), jsonObject.getString("avatar_url"), jsonObject.getString("name"),
                        GetDate.parseDate(jsonObject.getString("created_at")).getTime() / 1000L,
                        jsonObject.getBoolean("is_new"), true, last_message, "");

                messageModels.add(messageModel);
            }
        }catch (Exception e) {
            Log.e("JSON", "message parse error", e);
        }

        return messageModels;
    }
}
