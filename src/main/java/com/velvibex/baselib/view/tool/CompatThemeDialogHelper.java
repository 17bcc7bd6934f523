package com.velvibex.baselib.view.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds a system alert dialog with the device's light alert theme, whatever theme the host
 * activity has (a game's full-screen theme would give an unstyled dialog).
 */
public class CompatThemeDialogHelper {
    private final AlertDialog.Builder builder;

    public CompatThemeDialogHelper(Activity activity) {
        builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public CompatThemeDialogHelper setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CompatThemeDialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CompatThemeDialogHelper setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CompatThemeDialogHelper setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CompatThemeDialogHelper setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
