/*
 * Mutable holder for eight settings values: sex, radius, an age range as age_from and age_to, two
 * show flags and two notification flags.
 */
package com.caldalin.caldalin.models;

public class SettingModel {
    public int sex;
    public int radius;
    public int age_from;
    public int age_to;
    public boolean is_show_male;
    public boolean is_show_female;
    public boolean is_notification_likes;
    public boolean is_notification_messages;

    /**
     * Copies every argument unchanged. Nothing checks the values, for example that age_from is at
     * most age_to.
     */
    public SettingModel(int sex, int radius, int age_from, int age_to, boolean is_show_male, boolean is_show_female, boolean is_notification_likes, boolean is_notification_messages) {
        this.sex = sex;
        this.radius = radius;
        this.age_from = age_from;
        this.age_to = age_to;
        this.is_show_male = is_show_male;
        this.is_show_female = is_show_female;
        this.is_notification_likes = is_notification_likes;
        this.is_notification_messages = is_notification_messages;
    }
}
