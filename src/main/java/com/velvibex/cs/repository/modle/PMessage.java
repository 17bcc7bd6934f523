/*
 * Gson fills this model from the snake_case JSON keys named in SerializedName. problemId and
 * createTime have no getters and are read only by toString.
 */
package com.velvibex.cs.repository.modle;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a problem's conversation, written by the player or by staff.
 */
public class PMessage {
    @SerializedName("msg_id")
    private long msgId;
    @SerializedName("problem_id")
    private long problemId;
    /**
     * content has no annotation, so its JSON key is the field name itself.
     */
    private String content;
    /**
     * Without this annotation, Gson would look for a key named isStaff.
     */
    @SerializedName("is_staff")
    private boolean isStaff;
    @SerializedName("create_time")
    private long createTime;

    public long getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }

    public boolean isStaff() {
        return isStaff;
    }

    @NonNull
    @Override
    public String toString() {
        return "PMessage{" +
                "msgId=" + msgId +
                ", problemId=" + problemId +
                ", content='" + content + '\'' +
                ", isStaff=" + isStaff +
                ", createTime=" + createTime +
                '}';
    }
}
