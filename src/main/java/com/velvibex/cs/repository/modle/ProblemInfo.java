/*
 * Holds one problem as Gson reads it from the server's JSON: fields marked with SerializedName
 * take snake_case keys, and the others match by field name. It is Serializable so the whole object
 * can travel as the "problem_info" Intent extra to the submit or chat page.
 */
package com.velvibex.cs.repository.modle;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A player's problem as the CS server returns it. Status: 0 waiting for staff, 1 taken by staff,
 * 2 rejected, 3 closed (score is the player's rating, 0 = not rated yet).
 */
public class ProblemInfo implements Serializable {
    /**
     * IssuesSubmitP saves this id on the device after a submit, and CSLib uses it to fetch the
     * problem again.
     */
    @SerializedName("problem_id")
    private long problemId;
    private int status;
    private int score;
    private String content;
    private String step;
    @SerializedName("happen_time")
    private long happenTime;
    @SerializedName("create_time")
    private long createTime;
    private List<String> pics;

    public long getProblemId() {
        return problemId;
    }

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getStep() {
        return step;
    }

    /**
     * Seconds.
     */
    public long getHappenTime() {
        // ProblemAndMsgRVAdapter multiplies this by 1000 before formatting, so 60 becomes 60000
        // milliseconds.
        return happenTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProblemInfo{" +
                "problemId=" + problemId +
                ", status=" + status +
                ", score=" + score +
                ", content='" + content + '\'' +
                ", step='" + step + '\'' +
                ", happenTime=" + happenTime +
                ", createTime=" + createTime +
                ", pics=" + pics +
                '}';
    }
}
