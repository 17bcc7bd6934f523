/*
 * Keeps one problem's conversation in step with the server. load stores the problem id and builds
 * the poll, whose callback hands each batch of new messages to the activity, cast to
 * StaffServiceView, and then reports the newest staff message of that batch as read. send posts
 * the player's text under the same id; on success the page is told and the poll is refreshed at
 * once rather than waiting for its next round. startPoll and stopPoll do nothing until load has
 * run, because the poll is made there.
 */
package com.velvibex.cs.ui.staffservice;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.http.poll.QueryMsgListPoll;
import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

/**
 * The conversation of one problem: new messages come by polling, staff replies are marked read
 * once shown, and the player's message goes to the server and comes back with the next poll.
 */
public class StaffServiceP extends BasePresenter {
    /**
     * Set by load; send and markStaffMsgsRead both use it, so load must run before either.
     */
    private long problemId;
    private QueryMsgListPoll queryMsgListPoll;

    public void load(long problemId) {
        this.problemId = problemId;
        queryMsgListPoll = new QueryMsgListPoll(getActivity(), problemId, new QueryMsgListPoll.OnMsgListQueriedCallback() {
            @Override
            public void onNewMsgs(List<PMessage> msgs) {
                Activity activity = getActivity();
                // The poll can answer after the page has gone; then the batch is neither shown nor
                // marked read.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                ((StaffServiceView) activity).onNewMsgs(msgs);
                // Runs after the view has the messages, so only messages handed to the page are
                // reported read.
                markStaffMsgsRead(activity, msgs);
            }
        });
    }

    private void markStaffMsgsRead(Activity activity, List<PMessage> msgs) {
        // Zero means no staff message yet. With the list oldest first, the loop leaves the last
        // staff id, e.g. staff 5, player 6, staff 7 gives 7.
        long lastStaffMsgId = 0;
        for (PMessage msg : msgs) {
            if (msg.isStaff()) {
                lastStaffMsgId = msg.getMsgId();
            }
        }
        // A batch of only player messages sends no read request.
        if (lastStaffMsgId == 0) {
            return;
        }
        ApiClientCS.getInstance().readMsg(activity, problemId, lastStaffMsgId, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
            }

            @Override
            public void onFail(String msg) {
                // A failed read report is only logged; nothing is shown to the player.
                LogU.e("cs read msg fail: " + msg);
            }
        });
    }

    public void send(String content) {
        Activity activity = getActivity();
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        ApiClientCS.getInstance().sendMsg(activity, problemId, content, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                // Looked up again because the reply can arrive after the page was closed.
                Activity activity = getActivity();
                if (ActivityU.isActivityValid(activity)) {
                    ((StaffServiceView) activity).onMsgSent();
                }
                // Null when send runs before load.
                if (queryMsgListPoll != null) {
                    queryMsgListPoll.refresh();
                }
            }

            @Override
            public void onFail(String msg) {
                showMsg(msg);
            }
        });
    }

    private void showMsg(String msg) {
        Activity activity = getActivity();
        if (ActivityU.isActivityValid(activity)) {
            // A null or empty server message falls back to the generic service error text.
            new MsgDialog(activity).show(StringU.isNullOrEmpty(msg) ? activity.getString(R.string.mts_cs_service_error) : msg);
        }
    }

    /**
     * Polling runs only while the page is visible.
     */
    public void startPoll() {
        // Null until load has run.
        if (queryMsgListPoll != null) {
            queryMsgListPoll.start();
        }
    }

    public void stopPoll() {
        if (queryMsgListPoll != null) {
            // Null until load has run; the poll is released, not just paused.
            queryMsgListPoll.release();
        }
    }
}
