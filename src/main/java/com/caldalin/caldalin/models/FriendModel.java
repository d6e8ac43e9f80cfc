package com.caldalin.caldalin.models;

/**
 * Name and avatar link of one friend. Both fields stay mutable.
 */
public class FriendModel {
    public String name;
    public String avatar_url;

    public FriendModel(String name, String avatar_url) {
        this.name = name;
        this.avatar_url = avatar_url;
    }
}
