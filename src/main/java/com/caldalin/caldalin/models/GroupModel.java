/*
 * Mutable pair of a name and a photo URL; ProfileModel keeps a list of these.
 */
package com.caldalin.caldalin.models;

public class GroupModel {
    public String name;
    public String photo_url;

    public GroupModel(String name, String photo_url) {
        this.name = name;
        this.photo_url = photo_url;
    }
}
