/*
 * Shared steps for the customer service tests. They drive IssuesSubmitAct through its own views,
 * dialogs and picker result, and they reach the backend directly over HTTP. The UI steps wait
 * through GameHost for their dialogs or list updates before returning, so callers can assert right
 * after.
 */
package com.velvibex.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.backend.BackendServer;
import com.velvibex.cs.R;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.testsupport.GameHost;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * What a player and the staff console do in the customer service tests.
 */
public final class CsSteps {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CsSteps() {
    }

    /**
     * A real PNG file of the given size.
     */
    public static File picture(int width, int height) throws Exception {
        // createTempFile picks a unique name, so repeated calls do not collide, and ImageIO writes
        // a decodable PNG rather than arbitrary bytes.
        File file = File.createTempFile("cs_pic", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Fills text, date, time and steps as a person would.
     */
    public static void fillForm(IssuesSubmitAct act) {
        ((EditText) act.findViewById(R.id.edt_mts_cs_issues_content)).setText("The shop does not open");
        // The click only asks the page to show the picker, so each picker is awaited before it is
        // set, and pressing OK is what hands the value to the page.
        act.findViewById(R.id.btn_mts_cs_choice_date).performClick();
        DatePickerDialog date = GameHost.awaitDialog(DatePickerDialog.class);
        date.updateDate(2024, Calendar.JANUARY, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        act.findViewById(R.id.btn_mts_cs_choice_time).performClick();
        TimePickerDialog time = GameHost.awaitDialog(TimePickerDialog.class);
        // Sets the time to 9:05 in 24-hour form.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) act.findViewById(R.id.edt_mts_cs_issues_step)).setText("Tap the shop button");
    }

    /**
     * Adds the pictures through the system picker and waits until they are compressed and listed.
     */
    public static void addPictures(IssuesSubmitAct act, File... pictures) {
        // Permission is granted up front so the tap goes on to the picker, which the next lines
        // expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        act.findViewById(R.id.ll_mts_cs_upload_pics).performClick();
        // The tap must have started an ACTION_OPEN_DOCUMENT intent; it is taken off the
        // started-activity queue so that a result can be delivered for it.
        Intent picker = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A multi-pick answer: the first file builds the ClipData and the rest are added as items,
        // so at least one picture is required; with none, pictures[0] throws.
        ClipData clip = ClipData.newRawUri("pics", Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++)
            clip.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, result);
        RecyclerView pics = act.findViewById(R.id.rv_mts_cs_pre_upload_pics);
        // Waits until the preview list has one row per picture, meaning every picture has been
        // processed.
        GameHost.await(() -> pics.getAdapter().getItemCount() == pictures.length ? true : null);
        assertEquals(pictures.length, pics.getAdapter().getItemCount());
    }

    /**
     * A request to the backend as the staff console or a browser sends it; the answer's body.
     */
    public static String http(BackendServer backend, String method, String pathAndQuery) throws Exception {
        // pathAndQuery is appended to baseUrl as given, for example "cs/msg/unread?token=...".
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + pathAndQuery).openConnection();
        conn.setRequestMethod(method);
        // POST sends an empty body, and every parameter travels in the query string.
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new byte[0]);
            }
        }
        // For error statuses getInputStream throws IOException, so a refused request fails the
        // test instead of returning an error body; a successful body is decoded as UTF-8.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
