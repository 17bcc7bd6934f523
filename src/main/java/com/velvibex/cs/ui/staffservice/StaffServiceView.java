package com.velvibex.cs.ui.staffservice;

import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

public interface StaffServiceView {
    /**
     * Messages not shown before, oldest first.
     */
    void onNewMsgs(List<PMessage> msgs);

    void onMsgSent();
}
