package com.velvibex.overseas.micasdk.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;

/**
 * Tells that the password mail was sent. Its button, back and a tap outside all cancel it; the
 * cancel is the caller's "done" signal.
 */
public class RestPwEmailNoticeDialog extends Dialog {

    private final TextView tv_mts_rest_pw_notice;

    public RestPwEmailNoticeDialog(@NonNull Context context) {
        super(context, R.style.CommonTransHalfDialog);
        setContentView(R.layout.mts_dialog_rest_pw_email_notice);
        ViewU.setDialogTrans(this, 0.35f);
        tv_mts_rest_pw_notice = findViewById(R.id.tv_mts_rest_pw_notice);
        findViewById(R.id.btn_mts_rest_pw_ok).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Drops the cancel listener of an earlier show, so the caller sets the one of this show after it.
     */
    public RestPwEmailNoticeDialog show(String msg) {
        setOnCancelListener(null);
        tv_mts_rest_pw_notice.setText(msg);
        show();
        return this;
    }
}
