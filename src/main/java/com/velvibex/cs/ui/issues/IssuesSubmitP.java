/*
 * Submits a problem in two stages. submit stores the text fields and starts uploading a copy of
 * the picture list through UpLoadPicU, and the final upload callback is moved to the main thread.
 * onUploaded then joins the remote paths with commas and sends them with the text. On success the
 * problem id is saved so later visits reopen this problem. load comes before submit; releaseUpload
 * stops uploads and closes the dialog.
 */
package com.velvibex.cs.ui.issues;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.custom.notify.LoadFinalDialog;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.repository.upload.UpCallback;
import com.velvibex.cs.repository.upload.UpLoadPicU;
import com.velvibex.cs.repository.upload.UpProgress;
import com.velvibex.cs.repository.upload.UpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Submits a problem: uploads its pictures first, then sends the problem with their remote names.
 * A picture that fails to upload stops the submit and its message is shown.
 */
public class IssuesSubmitP extends BasePresenter {
    private static final String UPLOAD_PREFIX = "fb";

    /**
     * Runs onUploaded on the main thread, where the dialogs and isUploading are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    /**
     * True from submit until its pictures are in, so a repeated final result of the same batch is
     * ignored.
     */
    private boolean isUploading = false;
    private String problem;
    private long happenTimeS;
    private String step;

    /**
     * Sets up UpLoadPicU and registers the callback that leads to onUploaded. Call it before
     * submit.
     */
    public void load() {
        UpLoadPicU.init(getActivity());
        UpLoadPicU.setUpCallback(new UpCallback() {
            @Override
            public void onOneProgress(Map<String, UpProgress> totalProgressMap) {
            }

            @Override
            public void onTotalPlusProgress(int percent) {
            }

            @Override
            public void onFinalResult(final Map<String, UpResult> resultMap) {
                // The map is copied into a list before posting, so the main thread works on a
                // snapshot of the results.
                final List<UpResult> results = new ArrayList<>(resultMap.values());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(results);
                    }
                });
            }
        });
    }

    public void submit(String problem, long happenTimeS, String step, List<String> picPaths) {
        Activity activity = getActivity();
        // A second tap while a batch is in flight does nothing.
        if (!ActivityU.isActivityValid(activity) || isUploading) {
            return;
        }
        // These are kept in fields because they are only sent after the pictures are in, inside
        // onUploaded.
        this.problem = problem;
        this.happenTimeS = happenTimeS;
        this.step = step;
        isUploading = true;
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // A copy, so removing a picture on the page cannot change the batch being uploaded.
        UpLoadPicU.upIts(getWrActivity(), UPLOAD_PREFIX, new ArrayList<>(picPaths));
    }

    private void onUploaded(List<UpResult> results) {
        if (!isUploading) {
            return;
        }
        isUploading = false;
        // Builds the comma list of remote paths, so a.jpg and b.jpg give "a.jpg,b.jpg", and with
        // no pictures it stays empty. The first failed picture ends the loop, and then nothing is
        // sent.
        StringBuilder pics = new StringBuilder();
        for (UpResult result : results) {
            if (!result.isSuccess()) {
                LogU.e("upload fail: " + result.getLocalPath() + " ; " + result.getFailInfo().getMsg());
                fail(result.getFailInfo().getMsg());
                return;
            }
            if (pics.length() > 0) {
                pics.append(',');
            }
            pics.append(result.getSuccessInfo().getRemotePath());
        }
        // The page may have closed during the upload; in that case the problem is not sent.
        final Activity activity = getActivity();
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        ApiClientCS.getInstance().submitProblem(activity, problem, happenTimeS, step, pics.toString(), new ApiClientCS.OnResult() {
            @Override
            public void onSuccess(JsonElement data) {
                // The response must be a JSON object holding problem_id. Saving it lets
                // CSLib.enter open this problem next time instead of an empty form.
                long problemId = data.getAsJsonObject().get("problem_id").getAsLong();
                SharedPfCS.getInstance().setProblemId(activity, problemId);
                dismissLoading();
                if (ActivityU.isActivityValid(activity)) {
                    new LoadFinalDialog(activity).show();
                    ((IssuesSubmitView) activity).onSubmitSuccess(problemId);
                }
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }
        });
    }

    /**
     * Shared by upload and submit failures. It falls back to the generic service error text when
     * the message is null or empty.
     */
    private void fail(String msg) {
        dismissLoading();
        Activity activity = getActivity();
        if (ActivityU.isActivityValid(activity)) {
            new MsgDialog(activity).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                    .show(StringU.isNullOrEmpty(msg) ? activity.getString(R.string.mts_cs_service_error) : msg);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stops uploads in progress, frees the uploader set up by load and closes the loading dialog.
     */
    public void releaseUpload() {
        UpLoadPicU.cancelAll();
        UpLoadPicU.release();
        dismissLoading();
    }
}
