package com.velvibex.cs.repository.http.poll;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a query now and then again one period after each result, on the main thread. The period
 * backs off with the number of results: the "up" period after the up limit, the "up-up" period
 * after the up-up limit.
 */
public abstract class BasePoll {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Default period, up period, up-up period (ms), up limit, up-up limit (counts), as SharedPfCS
     * keeps them.
     */
    private final long[] configs;
    private long resultCount = 0;
    private long period;
    private boolean isRunning = false;
    /**
     * Raised by release, so a result of a query sent before it is dropped.
     */
    private int generation = 0;

    private final Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                query(generation);
            }
        }
    };

    protected BasePoll(long[] configs) {
        this.configs = configs;
        this.period = configs[0];
    }

    /**
     * Queries at once, unless already running.
     */
    public void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        handler.post(queryTask);
    }

    public void release() {
        isRunning = false;
        generation++;
        handler.removeCallbacks(queryTask);
    }

    /**
     * While running, queries at once instead of at the scheduled time; a query under way is dropped.
     */
    protected void queryNow() {
        if (isRunning) {
            generation++;
            handler.removeCallbacks(queryTask);
            handler.post(queryTask);
        }
    }

    /**
     * Counts one more result and picks the period for it.
     */
    protected void checkChangePollRule() {
        resultCount++;
        if (resultCount >= configs[4]) {
            period = configs[2];
        } else if (resultCount >= configs[3]) {
            period = configs[1];
        } else {
            period = configs[0];
        }
    }

    /**
     * Back to the default period, as after the first start.
     */
    protected void resetPollRule() {
        resultCount = 0;
        period = configs[0];
    }

    long getPeriod() {
        return period;
    }

    /**
     * Sends the query; its result is handed on only while isCurrent(queryGeneration), and then
     * scheduleNext(queryGeneration) follows it.
     */
    protected abstract void query(int queryGeneration);

    protected boolean isCurrent(int queryGeneration) {
        return isRunning && queryGeneration == generation;
    }

    protected void scheduleNext(int queryGeneration) {
        if (isCurrent(queryGeneration)) {
            handler.postDelayed(queryTask, period);
        }
    }
}
