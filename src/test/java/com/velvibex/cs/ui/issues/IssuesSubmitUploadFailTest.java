/*
 * Checks that when a picture upload fails during submit, the page shows the failure in a MsgDialog
 * and stays open. It must neither show the waiting panel nor save a problem id. CSLib is set up
 * directly with one URL for its three addresses, without the example host. The second case uses a
 * local HttpServer whose upload reply the client cannot use.
 */
package com.velvibex.cs.ui.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvibex.backend.BackendServer;
import com.velvibex.cs.R;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.ui.CsSteps;
import com.velvibex.testsupport.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IssuesSubmitUploadFailTest {

    @Test
    public void refusedPictureUploadShowsItsMessageAndSubmitsNothing() throws Exception {
        BackendServer backend = GameHost.backend();
        // A token the server does not know (e.g. expired): the upload target is refused.
        submitWithPictureFailsWith(backend.baseUrl(), "expired.token", "Login expired, please log in again");
    }

    @Test
    public void uploadTargetWithoutItsHeaderEndsTheBatchWithTheServiceError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer cs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply gives an upload URL and method but no header field, which must end the batch
        // with the service-error message.
        cs.createContext("/upload/amazonS3", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"http://127.0.0.1:9/\",\"method\":\"PUT\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length must match the bytes written, or the client gets a truncated
            // reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cs.start();
        try {
            submitWithPictureFailsWith("http://127.0.0.1:" + cs.getAddress().getPort() + "/", "any.token",
                    RuntimeEnvironment.getApplication().getString(R.string.mts_cs_service_error));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            cs.stop(0);
        }
    }

    private static void submitWithPictureFailsWith(String csUrl, String token, String message) throws Exception {
        // The same URL is passed for each of the three CS addresses.
        CSLib.getInstance().init(csUrl, csUrl, csUrl, 1, "example", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CSLib.getInstance().enter(game, token);
        IssuesSubmitAct submit = GameHost.awaitStarted(game, IssuesSubmitAct.class);

        CsSteps.fillForm(submit);
        CsSteps.addPictures(submit, CsSteps.picture(400, 300));
        submit.findViewById(R.id.btn_mts_cs_submit).performClick();

        MsgDialog fail = GameHost.awaitDialog(MsgDialog.class);
        assertEquals(message, ((TextView) fail.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
        // Idling 500 ms lets any queued submit work run, so the checks below show that it did not
        // happen.
        GameHost.idle(500);
        assertEquals(View.GONE, submit.findViewById(R.id.fl_mts_cs_submit_result).getVisibility());
        assertEquals(0L, SharedPfCS.getInstance().getProblemId(submit));
        assertFalse(submit.isFinishing());
    }
}
