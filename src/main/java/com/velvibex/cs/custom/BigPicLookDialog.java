/*
 * Decodes a picture from a file path to about screen size and shows it in a full-screen dialog. A
 * tap or the back key cancels it, and the cancel listener then tells the optional OnDialogClick.
 * Call show(String) rather than the plain show, so the image is set first.
 */
package com.velvibex.cs.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.utils.ImageU;

/**
 * Shows one picture over the whole screen; a tap or back closes it.
 */
public class BigPicLookDialog extends Dialog {
    private final ImageView iv_mts_cs_big_pic;
    private OnDialogClick onDialogClick;

    public interface OnDialogClick {
        void onCancel();
    }

    public BigPicLookDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.mts_cs_dialog_big_pic);
        setCancelable(true);
        iv_mts_cs_big_pic = findViewById(R.id.iv_mts_cs_big_pic);
        // OnceClickListener ignores a second tap within 500 ms, so a quick double tap calls cancel
        // only once.
        iv_mts_cs_big_pic.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
            }
        });
        // The tap and the back key both go through cancel, so this single listener reports either
        // way of closing.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onDialogClick != null) {
                    onDialogClick.onCancel();
                }
            }
        });
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public void show(String imagePath) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Asks for the longer screen side, so one bitmap fits either orientation. For example, a
        // 1080x2340 screen passes 2340.
        iv_mts_cs_big_pic.setImageBitmap(ImageU.decodeSampled(imagePath, Math.max(metrics.widthPixels, metrics.heightPixels)));
        show();
    }
}
