/*
 * lastMsgId is a cursor. Each query asks for messages after it, and a non-empty result moves it to
 * the last message's id before the list is handed on. A result from an old generation is dropped
 * without moving the cursor or scheduling the next query. Failures count like empty results toward
 * the slower periods.
 */
package com.velvibex.cs.repository.http.poll;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

import java.util.List;

/**
 * Polls a problem's new messages with the message-list poll settings. New messages bring the
 * default period back; quiet results back off.
 */
public class QueryMsgListPoll extends BasePoll {
    public interface OnMsgListQueriedCallback {
        /**
         * Messages not handed on before, oldest first; never empty.
         */
        void onNewMsgs(List<PMessage> msgs);
    }

    private final Context context;
    private final long problemId;
    private final OnMsgListQueriedCallback callback;
    /**
     * Starts at 0, so the first query asks for every message with an id above 0.
     */
    private long lastMsgId = 0;

    public QueryMsgListPoll(Context context, long problemId, OnMsgListQueriedCallback callback) {
        super(SharedPfCS.getInstance().getPollMsgListConfigs(context));
        this.context = context.getApplicationContext();
        this.problemId = problemId;
        this.callback = callback;
    }

    /**
     * Queries at once on the default period, e.g. after the player sent a message.
     */
    public void refresh() {
        // The reset comes before queryNow, so the next period starts from the default.
        resetPollRule();
        queryNow();
    }

    @Override
    protected void query(final int queryGeneration) {
        ApiClientCS.getInstance().getMsgList(context, problemId, lastMsgId, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                if (!isCurrent(queryGeneration)) {
                    return;
                }
                List<PMessage> msgs = CSLib.GSON.fromJson(data, new TypeToken<List<PMessage>>() {
                }.getType());
                if (msgs == null || msgs.isEmpty()) {
                    // An empty list counts toward the back-off. For example, with an up limit of
                    // 3, the third quiet result in a row switches to the up period.
                    checkChangePollRule();
                } else {
                    // Relies on the list being oldest first, so its last entry has the highest id.
                    lastMsgId = msgs.get(msgs.size() - 1).getMsgId();
                    resetPollRule();
                    callback.onNewMsgs(msgs);
                }
                scheduleNext(queryGeneration);
            }

            // Server and network failures both land here, because onNetConnectFail defaults to
            // onFail.
            @Override
            public void onFail(String msg) {
                onQuietResult(queryGeneration);
            }
        });
    }

    private void onQuietResult(int queryGeneration) {
        if (isCurrent(queryGeneration)) {
            checkChangePollRule();
            scheduleNext(queryGeneration);
        }
    }
}
