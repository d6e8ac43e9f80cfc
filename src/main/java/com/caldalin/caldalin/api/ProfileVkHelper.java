/*
 * Gathers what the current VK user shares with another user whose profile JSON holds a "vk_id".
 * One batch fetches the mutual friend ids, the other user's groups and the current user's groups.
 * The two group lists are intersected, and a second request then loads photos for the mutual
 * friends. Success and error paths both end in ProfileLoadedListener, with empty arrays standing
 * in for data that could not be loaded.
 */
package com.caldalin.caldalin.api;

import android.content.Context;
import android.widget.Toast;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.caldalin.caldalin.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileVkHelper {
    public static void loadOtherProfileVk(final Context context,
                                          final JSONObject profileJson,
                                          final ProfileLoadedListener listner){
        String vk_id = profileJson.optString("vk_id");
        VKRequest request1 = VKApi.friends().getMutual(VKParameters.from("target_uid", vk_id)); //get mutual friends
        // The "extended" flag makes VK return full group objects with an "id" field rather than
        // bare ids, which getMutualGroups relies on.
        VKRequest request2 = VKApi.groups().get(VKParameters.from("user_id", vk_id, "extended", 1));
        // With no user_id, the groups belong to the logged-in user.
        VKRequest request3 = VKApi.groups().get(VKParameters.from("extended", 1)); //get my groups
        VKBatchRequest batch = new VKBatchRequest(request1, request2, request3);
        batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
            @Override
            public void onComplete(VKResponse[] responses) {
                super.onComplete(responses);

                // Responses are read by position, in the order the three requests were passed to
                // the batch.
                VKResponse response1 = responses[0]; //get mutual friends
                VKResponse response2 = responses[1]; //get their groups
                VKResponse response3 = responses[2]; //get my groups


                // Your own groups go first, so the mutual groups keep your group order and use
                // your copies of the group objects.
                final JSONArray mutualGroupsJsonArray = getMutualGroups(response3, response2); //get mutual groups
                final JSONArray mutualFriendsIds = response1.json.optJSONArray("response"); //get mutual friends ids
                final String idsString = getIdsString(mutualFriendsIds); //get string from ids array

                // An empty id string means no mutual friends, so the listener is called at once
                // without a second request.
                if (idsString.length() > 0) {
                    VKRequest request = VKApi.users() //get mutual friends by their id
                            .get(VKParameters.from("user_ids", idsString, "fields", "photo_200_orig"));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONArray mutualFriendsJsonArray = response.json.optJSONArray("response"); //get their json array
                            listner.onProfileLoaded(profileJson, mutualGroupsJsonArray, mutualFriendsJsonArray);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(context, context.getString(R.string.error_load_profile), Toast.LENGTH_LONG).show();
                            // On failure both arrays are reported empty, so the mutual groups
                            // computed above are dropped as well.
                            listner.onProfileLoaded(profileJson, new JSONArray(), new JSONArray());
                        }
                    });
                }else{
                    listner.onProfileLoaded(profileJson, mutualGroupsJsonArray, new JSONArray());
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(context, context.getString(R.string.error_load_profile), Toast.LENGTH_LONG).show();
                listner.onProfileLoaded(profileJson, new JSONArray(), new JSONArray());
            }
        });
    }

    /**
     * Builds the id sets of both lists and keeps in set1 only the ids found in both. It then walks
     * array1 and copies each group whose id survived. For example, ids [1,2,3] and [3,1] give
     * [1,3] in array1's order.
     */
    private static JSONArray getMutualGroups(VKResponse response1, VKResponse response2) {
        JSONArray array1 = response1.json.optJSONObject("response").optJSONArray("items");
        JSONArray array2 = response2.json.optJSONObject("response").optJSONArray("items");
        Set<Long> set1 = getIdsSet(array1);
        Set<Long> set2 = getIdsSet(array2);
        set1.retainAll(set2);
        JSONArray mutualGroupsArray = new JSONArray();
        for (int i = 0; i < array1.length(); i++) {
            JSONObject object = array1.optJSONObject(i);
            if (set1.contains(object.optLong("id")))
                mutualGroupsArray.put(object);
        }
        return mutualGroupsArray;
    }

    private static Set<Long> getIdsSet(JSONArray array) {
        Set<Long> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optJSONObject(i).optLong("id"));
        }
        return set;
    }

    // Strips the surrounding brackets from the JSON array text, leaving comma-separated ids
    private static String getIdsString(JSONArray mutualFriendsIds) {
        // For example, [12,34] becomes "12,34", the comma-separated form VK's users.get accepts
        // for user_ids, and [] becomes an empty string.
        StringBuilder builder = new StringBuilder(mutualFriendsIds.toString());
        if (builder.length() >= 2) {
            builder.deleteCharAt(0);
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Receives the other user's profile JSON unchanged, together with the mutual groups and mutual
     * friends.
     */
    public interface ProfileLoadedListener{
        void onProfileLoaded(JSONObject profile, JSONArray mutualGroups, JSONArray mutualFriends);
    }


}
