/*
 * Shows a short message that closes itself after a set time. show(msg, ...) fills up to three text
 * areas, shows the dialog and starts a DialogCountDownTimer for durationMillis, which cancels the
 * dialog when it runs out. The first line is required, the second row needs both of its parts, and
 * the third line is optional. Show, dismiss and cancel share the timer field. Ending the dialog
 * through any of them stops and clears the timer, so an earlier countdown cannot close a later
 * message.
 */
package com.velvibex.cs.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.cs.R;

/**
 * 普通信息提示弹窗.
 *
 */
public class MsgDialog extends Dialog {

    private static final long COUNT_DOWN_INTERVAL = 1000L;
    public static final long DURATION_SHORT = 2000L;
    public static final long DURATION_LOW_MEDIUM = 3000L;
    public static final long DURATION_MEDIUM = 4000L;
    public static final long DURATION_OVER_MEDIUM = 5000L;
    public static final long DURATION_LONG = 6000L;
    public static final long DURATION_SO_LONG = 8000L;

    private TextView tv_mts_msg_01;
    private LinearLayout ll_mts_msg_02;
    private TextView tv_mts_msg_02_01;
    private TextView tv_mts_msg_02_02;
    private TextView tv_mts_msg_03;

    /**
     * Defaults to 2000 ms. setDurationMillis only affects the next call to show(msg, ...), not a
     * countdown already running.
     */
    private long durationMillis = DURATION_SHORT;

    private DialogCountDownTimer countDownTimer;

    public MsgDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        initViews();
    }

    public MsgDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_msg);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        tv_mts_msg_01 = findViewById(R.id.tv_mts_cs_msg_01);
        ll_mts_msg_02 = findViewById(R.id.ll_mts_cs_msg_02);
        tv_mts_msg_02_01 = findViewById(R.id.tv_mts_cs_msg_02_01);
        tv_mts_msg_02_02 = findViewById(R.id.tv_mts_cs_msg_02_02);
        tv_mts_msg_03 = findViewById(R.id.tv_mts_cs_msg_03);
    }

    /**
     * A value of zero or less makes the countdown finish at start, so the dialog is cancelled as
     * soon as it appears.
     */
    public MsgDialog setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public MsgDialog setMsg1TextViewGravity(int gravity) {
        if (tv_mts_msg_01 != null) {
            tv_mts_msg_01.setGravity(gravity);
        }
        return this;
    }

    public MsgDialog show(@NonNull String msg) {
        return show(msg, null, null, null);
    }

    public MsgDialog show(@NonNull String msg, @Nullable String msg03) {
        return show(msg, null, null, msg03);
    }

    public MsgDialog show(@NonNull String msg, @Nullable String msg02First,
                          @Nullable String msg02Second, @Nullable String msg03) {
        // A null or empty main message shows nothing and leaves any dialog already showing, and
        // its timer, as they are.
        if (StringU.isNullOrEmpty(msg)) {
            return this;
        }
        // Re-showing while visible first dismisses, which also stops the old timer, so the new
        // message gets its full duration.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        tv_mts_msg_01.setText(msg);
        // The middle row appears only when both parts have text. For example, show("Saved",
        // "Size", null, null) hides it and also hides the third line.
        if (TextUtils.isEmpty(msg02First) || TextUtils.isEmpty(msg02Second)) {
            ll_mts_msg_02.setVisibility(View.GONE);
        } else {
            tv_mts_msg_02_01.setText(msg02First);
            tv_mts_msg_02_02.setText(msg02Second);
            ll_mts_msg_02.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(msg03)) {
            tv_mts_msg_03.setVisibility(View.GONE);
        } else {
            tv_mts_msg_03.setText(msg03);
            tv_mts_msg_03.setVisibility(View.VISIBLE);
        }

        // Clears any cancel listener set by a caller, so the timed cancel runs no outside code.
        super.setOnCancelListener(null);
        show();
        countDownTimer = new DialogCountDownTimer(this, durationMillis, COUNT_DOWN_INTERVAL);
        countDownTimer.start();
        return this;
    }

    /**
     * Called directly, this shows the last text set with no countdown, so the dialog stays until
     * the user or code closes it.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }
}
