/*
 * Shows a spinner with optional text that users cannot close. By default it gives up after
 * DURATION_MAX (15000 ms): show starts a DialogCountDownTimer whose finish calls cancel. The
 * cancel listener set in initViews then shows a MsgDialog for 4000 ms asking the user to check the
 * network settings. That happens only while needCountDownTimer is true and the Activity given to
 * the constructor is still alive. Show, dismiss and cancel share the timer field, and each one
 * that ends the dialog stops and clears it.
 */
package com.velvibex.cs.custom.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.cs.R;

import java.lang.ref.WeakReference;

/**
 * 进度指示弹窗.
 *
 */
public class LoadingDialog extends Dialog {

    private TextView tv_mts_cs_loading_progress;

    private static final long COUNT_DOWN_INTERVAL = 1000L;
    public static final long DURATION_MAX = 15000L;
    private DialogCountDownTimer countDownTimer;
    private boolean needCountDownTimer = true;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        // Only an Activity context is kept, and only weakly. With any other context wrAct stays
        // null, and a timeout shows no message.
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private WeakReference<Activity> wrAct;
    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The activity is checked for destroyed and finishing because a dialog cannot be
                // shown on an activity that is going away. A cleared reference or a closing
                // activity just skips the message.
                if (needCountDownTimer && wrAct != null && wrAct.get() != null && !wrAct.get().isDestroyed()
                        && !wrAct.get().isFinishing()) {
                    new MsgDialog(wrAct.get()).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                            .show(wrAct.get().getString(R.string.mts_cs_need_check_net_setting));
                }
            }
        });
        tv_mts_cs_loading_progress = findViewById(R.id.tv_mts_cs_loading_progress);
        ImageView iv_mts_cs_loading_anim = findViewById(R.id.iv_mts_cs_loading_anim);
        // The image's drawable must be an AnimationDrawable or this cast throws. It is started
        // once here, not on each show.
        AnimationDrawable animationDrawable  = (AnimationDrawable) iv_mts_cs_loading_anim.getDrawable();
        animationDrawable.start();
    }

    /**
     * false: show() starts no timer, and a cancel (then only by the user) shows no message.
     */
    public void setNeedCountDownTimer(boolean needCountDownTimer) {
        this.needCountDownTimer = needCountDownTimer;
    }

    public void setLoadingText(String text) {
        tv_mts_cs_loading_progress.setText(text);
    }

    @Override
    public void show() {
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        Window window = getWindow();
        // The window is added while not focusable, and the flag is cleared only after
        // StatusBarNavigationBarU.hide has run on it. Only after that can the dialog take focus
        // and input.
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if (!needCountDownTimer) {
            return;
        }
        // Started after the dialog is visible, so the 15000 ms count from here. Each new show
        // replaces the timer and restarts the full wait.
        countDownTimer = new DialogCountDownTimer(this, DURATION_MAX, COUNT_DOWN_INTERVAL);
        countDownTimer.start();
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
