/*
 * Immutable, serializable record for one user as returned to the client. It holds ids, text
 * fields, numbers and a photo list.
 */
package com.caldalin.caldalin.models;

import java.io.Serializable;
import java.util.List;

public class UserModel implements Serializable {

    public final String id;
    public final String vk_id;

    public final String common_groups_vk;
    public final String common_friends_vk;

    /**
     * The reference is final, but the list itself is the caller's object and can still change.
     */
    public final List<PhotoModel> photos;
    public final int weight_level;
    public final String distance;
    public final int sex;
    public final int age;
    public final String about;
    public final String name;
    public final String avatar_url;
    public final String last_activity_at;

    /**
     * The parameter order differs from the field order: name and last_activity_at come third and
     * fourth, and common_friends_vk comes before common_groups_vk. Positional calls must follow
     * this order, not the field order.
     */
    public UserModel(String id, String vk_id, String name, String last_activity_at, int weight_level, String distance, int sex, int age, String about, List<PhotoModel> photos, String common_friends_vk, String common_groups_vk,  String avatar_url) {
        this.id = id;
        this.vk_id = vk_id;
        this.name = name;
        this.last_activity_at = last_activity_at;
        this.weight_level = weight_level;
        this.distance = distance;
        this.sex = sex;
        this.age = age;
        this.about = about;
        this.photos = photos;
        this.common_friends_vk = common_friends_vk;
        this.common_groups_vk = common_groups_vk;
        this.avatar_url = avatar_url;
    }
}
