/*
 * Shows a modal confirm dialog with a cancel button and an action button. show(callback) binds
 * both buttons and shows the window. Either press first cancels the dialog and then calls onCancel
 * or onTodo on the callback. Text for the message and both buttons is set beforehand with chained
 * setters.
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
 * 确认/取消弹窗.
 *
 */
public class SubmitDialog extends Dialog {
    private TextView    tv_mts_content;
    private Button      btn_mts_cs_cancel;
    private Button      btn_mts_to_do;

    public SubmitDialog(@NonNull Context context) {
        super(context, R.style.CSCommonTransDialog);
        initViews();
    }

    public SubmitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35F);
    }

    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_submit);
        setCanceledOnTouchOutside(false);
        // Since back and outside touches cannot cancel it, the two buttons are the user's only way
        // out.
        setCancelable(false);
        tv_mts_content = findViewById(R.id.tv_mts_cs_content);
        btn_mts_cs_cancel = findViewById(R.id.btn_mts_cs_cancel);
        btn_mts_to_do = findViewById(R.id.btn_mts_cs_to_do);
    }

    public SubmitDialog setContent(String content) {
        tv_mts_content.setText(content);
        return this;
    }

    public SubmitDialog setBtnTodoText(String str) {
        btn_mts_to_do.setText(str);
        return this;
    }

    public SubmitDialog setBtnCancleText(String str) {
        btn_mts_cs_cancel.setText(str);
        return this;
    }

    private OnDialogClick onDialogClick;

    public interface OnDialogClick {
        void onTodo();

        void onCancel();
    }

    public void show(@NonNull final OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        // Both handlers close the dialog before calling back, so a callback that opens another
        // dialog does so after this one has begun closing. Each call to show(callback) replaces
        // both handlers.
        btn_mts_cs_cancel.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SubmitDialog.this.cancel();
                onDialogClick.onCancel();
            }
        });
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SubmitDialog.this.cancel();
                onDialogClick.onTodo();
            }
        });
        show();
    }

    /**
     * The window is added while not focusable, and the flag is cleared only after
     * StatusBarNavigationBarU.hide has run on it. Calling this directly keeps the earlier button
     * handlers, or none.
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
