/*
 * Mutable holder of one user's profile: flags, text fields, numbers, and lists of groups, photos
 * and friends.
 */
package com.caldalin.caldalin.models;

import java.util.ArrayList;
import java.util.List;

public class ProfileModel {
    public boolean is_deleted;
    public String avatar;
    public String name;
    public String about;
    public int age;
    public int sex;
    /**
     * These empty lists are only the field defaults. The constructor replaces all three with the
     * caller's lists, so a null argument leaves that field null.
     */
    public List<GroupModel> groupModels = new ArrayList<>();
    public List<PhotoModel> photosModels = new ArrayList<>();
    public List<FriendModel> friendsModels =  new ArrayList<>();
    public String distance;
    public String last_activity;
    public boolean is_blocked;

    /**
     * Stores each argument as given. The lists are kept by reference, so later changes the caller
     * makes to them show up here.
     */
    public ProfileModel(boolean is_deleted, String avatar, String name, String about, int age, int sex, List<GroupModel> groupModels, List<PhotoModel> photosModels, List<FriendModel> friendsModels, String distance, String last_activity, boolean is_blocked) {
        this.is_deleted = is_deleted;
        this.avatar = avatar;
        this.name = name;
        this.about = about;
        this.age = age;
        this.sex = sex;
        this.groupModels = groupModels;
        this.photosModels = photosModels;
        this.friendsModels = friendsModels;
        this.distance = distance;
        this.last_activity = last_activity;
        this.is_blocked = is_blocked;
    }
}
