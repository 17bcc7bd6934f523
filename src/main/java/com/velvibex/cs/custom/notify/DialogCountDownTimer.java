package com.velvibex.cs.custom.notify;

import android.app.Dialog;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

/**
 * Countdown timer that cancels its dialog when the countdown finishes.
 *
 */
public class DialogCountDownTimer extends CountDownTimer {

    /**
     * Held weakly so a pending countdown does not keep the dialog, or the Context it was built
     * with, reachable.
     */
    private WeakReference<Dialog> wrDialog;

    /**
     *
     * @param mDialog The dialog to cancel when the countdown is done; held weakly.
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public DialogCountDownTimer(Dialog mDialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        wrDialog = new WeakReference<>(mDialog);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    /**
     * Uses cancel() rather than dismiss(), so the dialog's OnCancelListener runs when time runs
     * out. A dialog no longer showing is left alone.
     */
    @Override
    public void onFinish() {
        if (wrDialog.get() != null && wrDialog.get().isShowing()) {
            wrDialog.get().cancel();
        }
    }
}
