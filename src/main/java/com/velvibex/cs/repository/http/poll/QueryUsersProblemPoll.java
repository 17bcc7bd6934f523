/*
 * Each query reads the stored problem id again, fetches its info, passes success, server failure
 * or network failure to the callback, and schedules the next query. A result from an old
 * generation is dropped without either step. Results never change the period here; only
 * checkChangeGetProblemInfoPollRule advances the back-off, so callers decide when polling slows.
 */
package com.velvibex.cs.repository.http.poll;

import android.content.Context;

import com.google.gson.JsonElement;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

/**
 * Polls the stored problem of this device with the problem poll settings. A rejected problem is
 * forgotten, so the next visit can submit a new one.
 */
public class QueryUsersProblemPoll extends BasePoll {
    private final Context context;
    private final OnProblemInfoQueriedCallback callback;

    public QueryUsersProblemPoll(Context context, OnProblemInfoQueriedCallback callback) {
        super(SharedPfCS.getInstance().getPollProblemConfigs(context));
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Exposes the protected back-off step; each call counts one result.
     */
    public void checkChangeGetProblemInfoPollRule() {
        checkChangePollRule();
    }

    @Override
    protected void query(final int queryGeneration) {
        // Read on every query, so an id cleared or replaced between queries is used by the next
        // one.
        long problemId = SharedPfCS.getInstance().getProblemId(context);
        ApiClientCS.getInstance().getProblemInfo(context, problemId, new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                if (!isCurrent(queryGeneration)) {
                    return;
                }
                ProblemInfo problemInfo = CSLib.GSON.fromJson(data, ProblemInfo.class);
                // The stored id is cleared before the callback runs, so the callback already sees
                // it gone. A null problemInfo from null data still reaches the callback.
                if (problemInfo != null && problemInfo.getStatus() == 2) {
                    SharedPfCS.getInstance().clearProblemId(context);
                }
                callback.onSuccess(problemInfo);
                scheduleNext(queryGeneration);
            }

            @Override
            public void onFail(String msg) {
                if (!isCurrent(queryGeneration)) {
                    return;
                }
                callback.onFail(msg);
                scheduleNext(queryGeneration);
            }

            @Override
            public void onNetConnectFail(String msg) {
                if (!isCurrent(queryGeneration)) {
                    return;
                }
                callback.onNetConnectFail(msg);
                scheduleNext(queryGeneration);
            }
        });
    }
}
