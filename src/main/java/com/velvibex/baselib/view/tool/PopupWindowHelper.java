package com.velvibex.baselib.view.tool;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup built once from a layout and shown below its anchor.
 */
public class PopupWindowHelper {
    private PopupWindow popupWindow;
    private View anchor;

    public void initPopup(View anchor, int layoutRes, Drawable background, int width, int height) {
        this.anchor = anchor;
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the popup below the anchor with the given height; the width stays as built.
     */
    public void showPopup(int height) {
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.setHeight(height);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
