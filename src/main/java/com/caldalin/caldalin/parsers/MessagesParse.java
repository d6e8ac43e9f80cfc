/*
 * Converts a "messages" JSON array into MessageModel chat entries, reading the id, send time,
 * direction and text from each element.
 */
package com.caldalin.caldalin.parsers;

import android.util.Log;

import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.tags.JSONParams;
import com.caldalin.caldalin.utils.GetDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Парсер сообщений контакта
 */
public class MessagesParse {
    static JSONParams JSON_PARAMS = new JSONParams();

    public static List<MessageModel> parse(JSONObject json){
        List<MessageModel> messageModels = new ArrayList<>();
        try {
            JSONArray jsonMessages = json.getJSONArray("messages");

            // Walks the array from last to first, so the returned list is in the reverse of the
            // server's order; for example, elements [a, b, c] yield [c, b, a].
            for (int i = jsonMessages.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonMessages.getJSONObject(i);

                // Integer division of getTime() by 1000 drops the sub-second part, so 1500 becomes
                // 1.
                long added_at_seconds = GetDate.parseDate(jsonObject.getString("added_at")).getTime() / 1000;

                MessageModel messageModel = new MessageModel(jsonObject.getInt("id"), "", added_at_seconds, jsonObject.getInt("direction"),
                        jsonObject.getString("message"), false, false, false);

                messageModels.add(messageModel);
            }
        }catch (Exception e) {
            Log.e("JSON", "message parse error", e);
        }

        return messageModels;
    }
}
