/*
 * Shows a modal notice with one button that the back key and outside touches cannot close.
 * show(callback) binds the button and then shows the window. A press first cancels the dialog and
 * then calls onBtnClick, so the callback runs with the dialog already closing. Content and button
 * text are set beforehand through chained setters.
 */
package com.velvibex.cs.custom.notify;

import android.app.Dialog;
import android.content.Context;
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
import com.velvibex.cs.R;

/**
 * 单按钮提示弹窗.
 *
 */
public class OneBtnNoticeSmallBtnDialog extends Dialog {
    private TextView    tv_mts_content;
    private Button      btn_mts_to_do;

    public OneBtnNoticeSmallBtnDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        initViews();
    }

    public OneBtnNoticeSmallBtnDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_one_btn_notice_smaill_btn);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        tv_mts_content = findViewById(R.id.tv_mts_cs_content);
        btn_mts_to_do = findViewById(R.id.btn_mts_cs_to_do);
    }

    /**
     * Setters act on views found in initViews, so they can be called any time after construction,
     * before or after show.
     */
    public OneBtnNoticeSmallBtnDialog setContent(String content) {
        tv_mts_content.setText(content);
        return this;
    }

    public OneBtnNoticeSmallBtnDialog setBtnText(String str) {
        btn_mts_to_do.setText(str);
        return this;
    }

    private OnDialogClick onDialogClick;

    public interface OnDialogClick {
        void onBtnClick();
    }

    public void show(@NonNull final OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        // Each call replaces the button listener, so only the callback from the latest
        // show(callback) is invoked.
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                OneBtnNoticeSmallBtnDialog.this.cancel();
                onDialogClick.onBtnClick();
            }
        });
        show();
    }

    /**
     * The window is added while not focusable, and the flag is cleared once
     * StatusBarNavigationBarU.hide has run on it. Calling this directly keeps whatever listener an
     * earlier show(callback) set; with none, only code can close the dialog.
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
}
