/*
 * Robolectric tests of AndroidPermissionRequest. A fresh activity is built for each test,
 * permissions are granted or denied on the shadow application, and the system request and dialog
 * are driven by hand. recorder turns each outcome into an entry in results: "all" for total
 * success, or the success and fail arrays. One list check therefore covers both the order and the
 * content of callbacks. The tests cover skipping the prompt when nothing is missing, asking only
 * for denied permissions, and the dialog after a denied necessary permission with its cancel and
 * settings paths.
 */
package com.velvibex.baselib.base.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionRequestTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * JUnit 4 makes a new test instance per test, so request and results start fresh each time.
     */
    private final AndroidPermissionRequest request = new AndroidPermissionRequest();
    private final List<String> results = new ArrayList<>();
    private final AndroidPermissionRequest.OnPermissionResult recorder = new AndroidPermissionRequest.OnPermissionResult() {
        @Override
        public void onTotalSuccess() {
            results.add("all");
        }

        @Override
        public void onPartFailed(@NonNull String[] success, @NonNull String[] fail) {
            // For example, success STORAGE and fail CAMERA becomes
            // "[android.permission.READ_EXTERNAL_STORAGE] / [android.permission.CAMERA]".
            results.add(Arrays.toString(success) + " / " + Arrays.toString(fail));
        }
    };

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume so it can request
        // permissions and show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedOrEmptyRequestReportsTotalSuccessWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, STORAGE);
        request.requestNecessaryPermissionArr(activity, new String[]{CAMERA, STORAGE}, recorder);
        // An empty array also counts as total success.
        request.requestOptionalPermissionArr(activity, new String[0], recorder);

        assertEquals(Arrays.asList("all", "all"), results);
        // Null means neither call raised a system prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyDeniedPermissionIsAskedAndReportedByName() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        request.requestOptionalPermissionArr(activity, new String[]{CAMERA, STORAGE}, recorder);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the denied CAMERA is asked for, because STORAGE was already granted.
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        // The test feeds the result back itself, using the request code the shadow recorded.
        request.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // One callback reports the granted STORAGE as success together with CAMERA as fail.
        assertEquals(Arrays.asList("[" + STORAGE + "] / [" + CAMERA + "]"), results);
    }

    @Test
    public void deniedNecessaryPermissionShowsDialogCancelReportsAndOkGoesToSettings() {
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // The dialog texts are set before any request; the helper checks the message it shows.
        request.setDialogTitle("Permission");
        request.setDialogMsg("The camera is needed");
        request.setDialogBtnOK("OK");
        request.setDialogBtnCancel("Cancel");

        // Cancel: the denial is reported.
        denyCameraAndClick(AlertDialog.BUTTON_NEGATIVE);
        // Cancel adds exactly one fail report.
        assertEquals(Arrays.asList("[] / [" + CAMERA + "]"), results);

        // OK: the system will not ask again, so the settings screen opens; the result counts on return.
        denyCameraAndClick(AlertDialog.BUTTON_POSITIVE);
        // After OK, the app-details settings screen is started for a result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Granting before the return simulates the user allowing the permission in settings.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Even with RESULT_CANCELED the outcome is total success, so the outcome follows the
        // permission state rather than the result code.
        request.onActivityResult(activity, settings.requestCode, Activity.RESULT_CANCELED, null);
        // Entry 0 is the report from the earlier cancel.
        assertEquals("all", results.get(1));
    }

    private void denyCameraAndClick(int button) {
        request.requestNecessaryPermissionArr(activity, new String[]{CAMERA}, recorder);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        request.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The latest dialog is the one shown after the denial.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The camera is needed", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Running pending main-looper tasks lets the click's work finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
