/*
 * Checks that a MsgDialog given a duration cancels itself when the time is up, and that a cancel
 * listener attached after show() still runs. It also pins which message rows are visible for a
 * given set of texts.
 */
package com.velvibex.cs.custom.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvibex.cs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MsgDialogTest {

    @Test
    public void shownForADurationCancelsItselfAndRunsTheListenerSetAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean cancelled = new AtomicBoolean();

        // setDurationMillis returns the dialog, so show can be chained onto it and the listener
        // can still be set afterwards.
        MsgDialog dialog = new MsgDialog(activity).setDurationMillis(MsgDialog.DURATION_SHORT)
                .show("Saved", "only one part", null, "details");
        dialog.setOnCancelListener(d -> cancelled.set(true));

        assertTrue(dialog.isShowing());
        assertEquals("Saved", ((TextView) dialog.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
        // the second row needs both parts; the third line shows when given
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_mts_cs_msg_02).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_mts_cs_msg_03).getVisibility());

        // At 1900 ms the dialog stays and the listener has not run; after 200 ms more it has
        // cancelled. This pins DURATION_SHORT between 1900 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(dialog.isShowing());
        assertFalse(cancelled.get());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertTrue(cancelled.get());
    }
}
