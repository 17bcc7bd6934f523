/*
 * Holds either a ProblemInfo or a PMessage together with a message id, so both kinds of entry can
 * sit in one collection. An entry built from a problem gets a fixed sentinel id, and an entry
 * built from a message copies that message's id. The id is set only by the constructors, so the
 * setters never change it.
 */
package com.velvibex.cs.repository.modle;

import androidx.annotation.NonNull;

public class ProblemAndMsg {
    /**
     * Sentinel msgId that marks an entry built from a ProblemInfo rather than from a message.
     */
    public static final long PROBLEM_DEFAULT_MSG_ID = -100;
    private ProblemInfo problemInfo;
    private PMessage pMessage;
    private long msgId;

    public ProblemAndMsg(ProblemInfo problemInfo) {
        this.problemInfo = problemInfo;
        this.msgId = PROBLEM_DEFAULT_MSG_ID;
    }

    public ProblemAndMsg(PMessage pMessage) {
        this.pMessage = pMessage;
        // pMessage must be non-null here, or reading its id throws a NullPointerException.
        this.msgId = pMessage.getMsgId();
    }

    public ProblemInfo getProblemInfo() {
        return problemInfo;
    }

    public void setProblemInfo(ProblemInfo problemInfo) {
        this.problemInfo = problemInfo;
    }

    public PMessage getpMessage() {
        return pMessage;
    }

    public void setpMessage(PMessage pMessage) {
        this.pMessage = pMessage;
    }

    /**
     * Stays as set at construction; calling setpMessage later does not update it.
     */
    public long getMsgId() {
        return msgId;
    }



    @NonNull
    @Override
    public String toString() {
        return "ProblemAndMsg{" +
                "problemInfo=" + (problemInfo == null ? "null" : problemInfo.toString()) +
                ", problemMessage=" + (pMessage == null ? "null" : pMessage.toString()) +
                ", msgId=" + msgId +
                '}';
    }
}
