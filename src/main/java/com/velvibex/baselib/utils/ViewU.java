package com.velvibex.baselib.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public class ViewU {
    private ViewU() {
    }

    /**
     * Gives the dialog a transparent window background and dims what lies behind it by dimAmount
     * (0 = no dim, 1 = black).
     */
    public static void setDialogTrans(Dialog dialog, float dimAmount) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
    }
}
