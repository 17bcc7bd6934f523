/*
 * Shows a small completion dialog that closes itself after DURATION_SHORT (2000 ms). Each show
 * starts a DialogCountDownTimer, which cancels the dialog if it is still showing when the time
 * runs out. The timer field is shared by show, dismiss and cancel. Whichever of them ends the
 * dialog stops and clears the timer, so an earlier countdown cannot close a later showing. Users
 * can also close it with back or an outside touch.
 */
package com.velvibex.cs.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.cs.R;

/**
 * 加载完成提示弹窗.
 *
 */
public class LoadFinalDialog extends Dialog {

    private static final long COUNT_DOWN_INTERVAL = 1000L;
    public static final long DURATION_SHORT = 2000L;


    private DialogCountDownTimer countDownTimer;

    public LoadFinalDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        initViews();
    }

    public LoadFinalDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_load_final);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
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
        // Removes any cancel listener a caller set, so neither the timed cancel nor a user cancel
        // runs outside code.
        super.setOnCancelListener(null);
        // Started before the window appears, so the 2000 ms count from here. It ticks every 1000
        // ms, but only onFinish acts.
        countDownTimer = new DialogCountDownTimer(this, DURATION_SHORT, COUNT_DOWN_INTERVAL);
        countDownTimer.start();

        Window window = getWindow();
        if (window != null) {
            // The window is added while not focusable, and the flag is cleared only after
            // StatusBarNavigationBarU.hide has run on it.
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
