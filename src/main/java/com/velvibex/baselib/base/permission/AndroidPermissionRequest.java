/*
 * Runs one runtime-permission request at a time for an activity. request() asks the system only
 * for permissions not yet granted, but keeps the full list and the callback in shared fields. The
 * activity's forwarded answer comes back to onRequestPermissionsResult, or after the settings
 * screen to onActivityResult, and each sorts every remembered permission into granted and denied.
 * report() hands that split to the callback once and then clears it, so any later answer is
 * ignored until the next request.
 */
package com.velvibex.baselib.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity for runtime permissions and reports which were granted and which denied.
 * The activity forwards onRequestPermissionsResult and onActivityResult here.
 * <p>
 * When a necessary permission is denied and a dialog message was set, a dialog explains why:
 * OK asks again (or opens the app's settings screen when the system will not ask any more),
 * Cancel reports the denial. Optional permissions are reported at once.
 */
public class AndroidPermissionRequest {
    /**
     * Three distinct request codes keep the answers apart: both permission kinds return through
     * onRequestPermissionsResult, and the settings screen returns through onActivityResult.
     */
    private static final int REQUEST_CODE_NECESSARY = 5101;
    private static final int REQUEST_CODE_OPTIONAL = 5102;
    private static final int REQUEST_CODE_SETTINGS = 5103;

    public interface OnPermissionResult {
        void onTotalSuccess();

        void onPartFailed(@NonNull String[] success, @NonNull String[] fail);
    }

    private String dialogTitle;
    private String dialogMsg;
    private String dialogBtnOK;
    private String dialogBtnCancel;
    private AlertDialog dialog;

    /** The request in progress: every permission asked for, and who waits for the answer. */
    private String[] permissions = new String[0];
    /**
     * Set only when a system request is started; null means no request is waiting for an answer.
     */
    private OnPermissionResult callback;

    public void requestNecessaryPermissionArr(Activity activity, String[] permissionArr, OnPermissionResult result) {
        request(activity, permissionArr, result, REQUEST_CODE_NECESSARY);
    }

    public void requestOptionalPermissionArr(Activity activity, String[] permissionArr, OnPermissionResult result) {
        request(activity, permissionArr, result, REQUEST_CODE_OPTIONAL);
    }

    /**
     * Below Android 6 isGranted is always true, so denied stays empty and
     * Activity.requestPermissions, which Android 6 added, is never reached there.
     */
    private void request(Activity activity, String[] permissionArr, OnPermissionResult result, int requestCode) {
        String[] all = permissionArr == null ? new String[0] : permissionArr;
        List<String> denied = new ArrayList<>();
        for (String permission : all) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        // When nothing is missing, the callback is told at once and the shared fields keep
        // whatever they held before.
        if (denied.isEmpty()) {
            if (result != null) {
                result.onTotalSuccess();
            }
            return;
        }
        // The whole list is stored, not just the denied part, so the final report covers every
        // permission asked for.
        permissions = all;
        callback = result;
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissionArr, int[] grantResults) {
        if ((requestCode != REQUEST_CODE_NECESSARY && requestCode != REQUEST_CODE_OPTIONAL) || callback == null) {
            return;
        }
        List<String> success = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        // Example: for CAMERA and RECORD_AUDIO with CAMERA already granted, only RECORD_AUDIO went
        // to the system; an answer of [RECORD_AUDIO] with [DENIED] gives success [CAMERA] and fail
        // [RECORD_AUDIO].
        for (String permission : permissions) {
            int index = indexOf(permissionArr, permission);
            // Those not in this answer were granted before the request; an empty answer (the
            // request was interrupted) counts as denied.
            boolean granted = index < 0 ? isGranted(activity, permission)
                    : index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED;
            (granted ? success : fail).add(permission);
        }
        // The dialog appears only for a necessary request that has a denial, a non-empty message
        // and a usable activity; in every other case the split is reported straight away.
        if (fail.isEmpty() || requestCode == REQUEST_CODE_OPTIONAL || StringU.isNullOrEmpty(dialogMsg)
                || !ActivityU.isActivityValid(activity)) {
            report(success, fail);
            return;
        }
        showDialog(activity, success, fail);
    }

    /**
     * Handles the return from the settings screen: reports the permissions as they stand now.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignores other codes, and ignores answers that arrive after report has already cleared
        // the callback.
        if (requestCode != REQUEST_CODE_SETTINGS || callback == null) {
            return;
        }
        List<String> success = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(activity, permission) ? success : fail).add(permission);
        }
        report(success, fail);
    }

    private void showDialog(final Activity activity, final List<String> success, final List<String> fail) {
        clearDialog();
        // Not cancelable, so the user must press a button and the request always ends in askAgain
        // or report; null button texts fall back to the system OK and Cancel strings.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMsg)
                .setCancelable(false)
                .setPositiveButton(dialogBtnOK == null ? activity.getString(android.R.string.ok) : dialogBtnOK,
                        (d, which) -> askAgain(activity, success, fail))
                .setNegativeButton(dialogBtnCancel == null ? activity.getString(android.R.string.cancel) : dialogBtnCancel,
                        (d, which) -> report(success, fail))
                .show();
    }

    private void askAgain(Activity activity, List<String> success, List<String> fail) {
        // Becomes true if the system will still show its prompt for at least one of the denied
        // permissions.
        boolean systemWillAsk = false;
        for (String permission : fail) {
            systemWillAsk |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (systemWillAsk) {
            // Re-asks under the necessary code, so the answer returns to
            // onRequestPermissionsResult; permissions granted earlier are missing from that answer
            // and are checked again, and the dialog can appear again.
            activity.requestPermissions(fail.toArray(new String[0]), REQUEST_CODE_NECESSARY);
            return;
        }
        // "Don't ask again" was chosen: only the settings screen can grant it now.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // The return from this screen arrives as onActivityResult with REQUEST_CODE_SETTINGS,
            // which checks every permission again.
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        } catch (ActivityNotFoundException e) {
            LogU.e("no app settings screen: " + e.getMessage());
            // With no settings screen available the denial is reported now, so the callback is not
            // left waiting.
            report(success, fail);
        }
    }

    private void report(List<String> success, List<String> fail) {
        // The callback is cleared before it is called, so a callback that starts a new request
        // keeps its own new callback.
        OnPermissionResult result = callback;
        callback = null;
        if (result == null) {
            return;
        }
        if (fail.isEmpty()) {
            result.onTotalSuccess();
        } else {
            result.onPartFailed(success.toArray(new String[0]), fail.toArray(new String[0]));
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        // Before Android 6 every permission is granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Linear search; returns -1 when arr is null or does not hold the value.
     */
    private static int indexOf(String[] arr, String value) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void clearDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * A null or empty message turns the explanation dialog off.
     */
    public void setDialogMsg(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    public void setDialogBtnOK(String dialogBtnOK) {
        this.dialogBtnOK = dialogBtnOK;
    }

    public void setDialogBtnCancel(String dialogBtnCancel) {
        this.dialogBtnCancel = dialogBtnCancel;
    }
}
