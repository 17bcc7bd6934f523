package com.velvibex.cs.sdk;

public interface OnCSCallback {
    /**
     * Answer of CSLib.queryUnreadMsg: true while a staff reply is unread.
     */
    void onHaveNewMsg(boolean isHaveNewMsg);
}
