/*
 * Mutable record with two constructors that fill two mostly separate sets of fields. Only avatar
 * and datetime are set by both. Any field a constructor does not set keeps its default of 0, false
 * or null. equals and hashCode cover every field from both sets, so two instances are equal only
 * if all fields match, including the defaults.
 */
package com.caldalin.caldalin.models;

public class MessageModel {

    public int user_id;
    public String avatar;
    public String name;
    public long datetime;
    public boolean is_new;
    public boolean is_send;
    public String last_message;
    public String edit_text;

    /**
     * Sets user_id, avatar, name, datetime, is_new, is_send, last_message and edit_text. id,
     * message, direction, isMyPost, toSend and isSend stay at 0, null or false.
     */
    public MessageModel(int user_id, String avatar, String name, long datetime, boolean is_new, boolean is_send, String last_message, String edit_text) {
        this.user_id = user_id;
        this.avatar = avatar;
        this.name = name;
        this.datetime = datetime;
        this.is_new = is_new;
        this.is_send = is_send;
        this.last_message = last_message;
        this.edit_text = edit_text;
    }

    public int id;
    public String message;
    public int direction;
    public boolean isMyPost;
    public boolean toSend;
    public boolean isSend;

    /**
     * Sets id, avatar, datetime, direction, message, isMyPost, toSend and isSend. user_id, name,
     * is_new, is_send, last_message and edit_text stay at 0, false or null.
     */
    public MessageModel(int id, String avatar, long datetime, int direction, String message, boolean isMyPost, boolean toSend, boolean isSend) {
        this.id = id;
        this.avatar = avatar;
        this.datetime = datetime;
        this.direction = direction;
        this.message = message;
        this.isMyPost = isMyPost;
        this.toSend = toSend;
        this.isSend = isSend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageModel that = (MessageModel) o;

        if (user_id != that.user_id) return false;
        if (id != that.id) return false;
        if (datetime != that.datetime) return false;
        if (is_new != that.is_new) return false;
        if (is_send != that.is_send) return false;
        if (direction != that.direction) return false;
        if (isMyPost != that.isMyPost) return false;
        if (toSend != that.toSend) return false;
        if (isSend != that.isSend) return false;
        // Null-aware string checks: two null values count as equal, but null and non-null do not.
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (last_message != null ? !last_message.equals(that.last_message) : that.last_message != null)
            return false;
        if (edit_text != null ? !edit_text.equals(that.edit_text) : that.edit_text != null)
            return false;
        // The negated ternary returns true only when message is null on both sides or the two
        // values are equal.
        return !(message != null ? !message.equals(that.message) : that.message != null);

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with the usual multiply-by-31 pattern, so
        // equal objects get equal hashes. A null string contributes 0.
        int result = user_id;
        result = 31 * result + id;
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high and low halves. For example, datetime
        // 0x100000002 has high half 1 and low half 2, so it contributes 3.
        result = 31 * result + (int) (datetime ^ (datetime >>> 32));
        result = 31 * result + (is_new ? 1 : 0);
        result = 31 * result + (is_send ? 1 : 0);
        result = 31 * result + (last_message != null ? last_message.hashCode() : 0);
        result = 31 * result + (edit_text != null ? edit_text.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + direction;
        result = 31 * result + (isMyPost ? 1 : 0);
        result = 31 * result + (toSend ? 1 : 0);
        result = 31 * result + (isSend ? 1 : 0);
        return result;
    }
}
