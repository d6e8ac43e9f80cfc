/*
 * Immutable holder for the reply to a VK authorization request. APIRequest.updateKey reads its
 * latest_soft_version to decide on the update dialog, then hands the whole object to
 * AuthorizeVkHelper to be saved.
 */
package com.caldalin.caldalin.models;

public class AuthorizeVkModel {

    public final int status;
    public final String latest_soft_version;
    public final String latest_soft_description;
    public final String key;
    public final int is_new;
    public final int user_id;

    public AuthorizeVkModel(int status, String latest_soft_version, String latest_soft_description, String key, int is_new, int user_id) {
        this.status = status;
        this.latest_soft_version = latest_soft_version;
        this.latest_soft_description = latest_soft_description;
        this.key = key;
        this.is_new = is_new;
        this.user_id = user_id;
    }
}
