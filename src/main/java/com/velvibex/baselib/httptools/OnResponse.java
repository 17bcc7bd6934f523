package com.velvibex.baselib.httptools;

import android.content.Context;

import com.velvibex.baselib.utils.LogU;

/**
 * Result of an HttpUrlConnectionU request. Every method is called on the request's worker thread.
 */
public interface OnResponse<T> {
    /**
     * @param code the HTTP status, or -1 when no answer came (no network, I/O error)
     */
    void onFailure(int code, String msg);

    /**
     * The body of a 2xx answer.
     */
    void onResponse(T response);

    /**
     * @param process percent sent so far, 0 to 100
     * @param count   total size in bytes
     */
    void onProgress(float process, long count);

    abstract class OnResponseString implements OnResponse<String> {
        private final Context context;

        /**
         * @param context used to check the network before the request; null skips the check
         */
        public OnResponseString(Context context) {
            this.context = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }

        @Override
        public void onProgress(float process, long count) {
            LogU.d("upload progress %.0f%% of %d bytes", process, count);
        }
    }
}
