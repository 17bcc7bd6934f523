package com.velvibex.cs.ui.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class IssuesSubmitUploadFailTest {

    @Test
    public void refusedPictureUploadShowsItsMessageAndSubmitsNothing() throws Exception {
        BackendServer backend = GameHost.backend();
        CSLib.getInstance().init(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), 1, "example", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A token the server does not know (e.g. expired): the upload target is refused.
        CSLib.getInstance().enter(game, "expired.token");
        IssuesSubmitAct submit = GameHost.awaitStarted(game, IssuesSubmitAct.class);

        CsSteps.fillForm(submit);
        CsSteps.addPictures(submit, CsSteps.picture(400, 300));
        submit.findViewById(R.id.btn_mts_cs_submit).performClick();

        MsgDialog fail = GameHost.awaitDialog(MsgDialog.class);
        assertEquals("Login expired, please log in again",
                ((TextView) fail.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
        GameHost.idle(500);
        assertEquals(View.GONE, submit.findViewById(R.id.fl_mts_cs_submit_result).getVisibility());
        assertEquals(0L, SharedPfCS.getInstance().getProblemId(submit));
        assertFalse(submit.isFinishing());
    }
}
