package com.velvibex.cs.repository.http.poll;

import com.velvibex.cs.repository.modle.ProblemInfo;

public interface OnProblemInfoQueriedCallback {
    void onSuccess(ProblemInfo problemInfo);

    /**
     * The server answered with an error.
     */
    void onFail(String msg);

    /**
     * The request did not reach the server or got no readable answer.
     */
    void onNetConnectFail(String msg);
}
