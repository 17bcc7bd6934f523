/*
 * A non-cancelable dialog that shows HTML-formatted content above a left and a right button,
 * reporting which button was pressed through OnDialogClick. Callers build it, optionally call
 * setContent and setBtnText, then call show(OnDialogClick), which wires both buttons and opens the
 * window. Only that overload attaches click listeners; calling plain show() opens a dialog whose
 * buttons do nothing. The overridden show() hides the system bars on every open.
 */
package com.velvibex.overseas.micasdk.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;

/**
 * descb: 带有2个按钮的显示内容的提示类似对话框
 */
public class TwoBtnWithTitleNoticeDialog extends Dialog {

    private TextView tv_mts_content;
    private Button btn_mts_left;
    private Button btn_mts_right;

    /**
     * Uses the CommonTransDialog style and skips the ViewU.setDialogTrans call that the themed
     * constructor makes.
     */
    public TwoBtnWithTitleNoticeDialog(@NonNull Context context) {
        super(context, R.style.CommonTransDialog);
        initViews();
    }

    public TwoBtnWithTitleNoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        // Called after initViews, so the content view is already set when the 0.35f value is
        // applied.
        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_dialog_account_freeze_notice);
        setCanceledOnTouchOutside(false);
        // Back presses and outside touches are both blocked, so the dialog closes only through one
        // of the two buttons.
        setCancelable(false);
        tv_mts_content = findViewById(R.id.tv_mts_two_btn_content);
        btn_mts_left = findViewById(R.id.btn_mts_two_btn_left);
        btn_mts_right = findViewById(R.id.btn_mts_two_btn_right);
    }

    public void setContent(String content) {
        // Each setter checks its view for null, so a layout without these ids is ignored rather
        // than crashing.
        if (tv_mts_content == null) return;
        tv_mts_content.setText(Html.fromHtml(content));
    }

    public void setBtnText(String leftBtnText, String rightBtnText){
        if (btn_mts_left != null) btn_mts_left.setText(leftBtnText);
        if (btn_mts_right != null) btn_mts_right.setText(rightBtnText);
    }

    public void show(@NonNull OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        btn_mts_left.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The dialog is cancelled before the callback runs, so the caller's handler sees
                // it already closed.
                cancel();
                if (onDialogClick != null) onDialogClick.onLeftBtnClick();
            }
        });

        btn_mts_right.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
                if (onDialogClick != null) onDialogClick.onRightBtnClick();
            }
        });

        show();
    }

    private OnDialogClick onDialogClick;

    @Override
    public void show() {
        Window window = getWindow();
        // The window is shown unfocusable so the system bars can be hidden first, then the flag is
        // cleared so it can take focus again.
        if (window != null) window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();

        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface OnDialogClick{
        void onLeftBtnClick();
        void onRightBtnClick();
    }
}
