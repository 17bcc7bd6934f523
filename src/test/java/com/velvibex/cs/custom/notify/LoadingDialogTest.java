/*
 * Checks under Robolectric that LoadingDialog runs its frame animation while shown. Once
 * DURATION_MAX has passed on the main looper, it must close itself and open a MsgDialog with the
 * check-network message.
 */
package com.velvibex.cs.custom.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvibex.cs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void animatesAndOnTimeoutClosesWithTheNetworkMessage() {
        // setup() takes the activity through create, start and resume, so it can host a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();

        ImageView anim = loading.findViewById(R.id.iv_mts_cs_loading_anim);
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        assertTrue(loading.isShowing());

        // Advancing the paused main looper's clock 100 ms past DURATION_MAX fires the timeout
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingDialog.DURATION_MAX + 100));

        assertFalse(loading.isShowing());
        // getLatestDialog gives the newest dialog shown, here the one the timeout opened.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof MsgDialog);
        assertTrue(latest.isShowing());
        assertEquals(activity.getString(R.string.mts_cs_need_check_net_setting),
                ((TextView) latest.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
    }
}
