/*
 * End-to-end tests of the customer service entry points, run in the example host. csEnter opens
 * the submit page, its waiting panel or the chat, depending on the saved problem and its replies.
 * csQueryUnreadMsg reports the unread count to the Unity side. Staff actions go to the backend as
 * plain HTTP requests, and the tests then wait while the app's polls pick them up. setUp logs in a
 * new account for each test, so the token and the saved problem id belong to that test alone.
 */
package com.velvibex.cs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.ui.CsSteps;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.example.GameActivity;
import com.velvibex.example.GameApplication;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.testsupport.GameHost;
import com.velvibex.testsupport.GameHostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/**
 * csEnter and csQueryUnreadMsg as the game calls them, in the example host against the backend
 * stand-in, with staff answering through the backend's console request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class CsJobsTest extends GameHostTestBase {
    /**
     * Access token of the account setUp logs in; player-side backend queries pass it, while staff
     * requests go by problem id.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        GameHost.init(GameActivity.initParams());
        // logIn returns the login reply as JSON; only its ACCESS_TOKEN is kept.
        token = GameHost.logIn(GameHost.newAccount("secret12"), "secret12").get("ACCESS_TOKEN").getAsString();
        // Short polls, so replies arrive within the test's time.
        SharedPfCS.getInstance().setPollProblemConfigs(game, new long[]{300, 600, 1200, 10, 20});
        SharedPfCS.getInstance().setPollMsgListConfigs(game, new long[]{300, 600, 1200, 10, 20});
        // With no saved problem id, csEnter opens an empty submit form instead of a problem left
        // by an earlier test.
        SharedPfCS.getInstance().clearProblemId(game);
    }

    /**
     * Reads the problem as the backend stored it and returns the reply's data object; the tests
     * use its status, step and pics.
     */
    private JsonObject problem(long problemId) throws Exception {
        String body = CsSteps.http(backend, "GET", "cs/problem/info?problem_id=" + problemId + "&token=" + token);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Checked exceptions are wrapped so this can be called inside a GameHost.await lambda.
     */
    private int unreadCount() {
        try {
            String body = CsSteps.http(backend, "GET", "cs/msg/unread?token=" + token);
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("count").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Measures and lays out the tree at a fixed 1080 by 1920 before searching, so RecyclerView
     * rows are created and bound and their text can be found.
     */
    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; contentEquals
     * compares the characters of the CharSequence.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (find(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void csEnterSubmitsWithPicturesWaitsThenChatsWithStaff() throws Exception {
        MTSDKHelper.csEnter(game);
        IssuesSubmitAct submit = GameHost.awaitStarted(game, IssuesSubmitAct.class);
        assertEquals("example Customer Service",
                ((TextView) submit.findViewById(R.id.tv_mts_cs_title_back_name)).getText().toString());

        // Tapping submit on the empty form must show the please-input message and send nothing.
        submit.findViewById(R.id.btn_mts_cs_submit).performClick();
        MsgDialog empty = GameHost.awaitDialog(MsgDialog.class);
        assertEquals(submit.getString(R.string.mts_cs_please_input_problem),
                ((TextView) empty.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
        empty.dismiss();

        CsSteps.fillForm(submit);
        // A 2000 by 1500 picture and a 300 by 200 picture; both must reach the backend.
        CsSteps.addPictures(submit, CsSteps.picture(2000, 1500), CsSteps.picture(300, 200));
        // A moment later than the first tap, which the button's double-tap guard would swallow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnceClickListener.MIN_CLICK_INTERVAL));
        submit.findViewById(R.id.btn_mts_cs_submit).performClick();
        View waiting = submit.findViewById(R.id.fl_mts_cs_submit_result);
        // The lambda gives null while the waiting panel is hidden and true once the submit has
        // completed and shown it.
        GameHost.await(() -> waiting.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        assertTrue(shows(submit.getWindow().getDecorView(), submit.getString(R.string.mts_cs_submit_result_text)));

        // A successful submit saved the new problem's id on the device; status 0 and the step text
        // show the backend received the form as fillForm filled it.
        long problemId = SharedPfCS.getInstance().getProblemId(game);
        JsonObject problem = problem(problemId);
        assertEquals(0, problem.get("status").getAsInt());
        assertEquals("Tap the shop button", problem.get("step").getAsString());
        JsonArray pics = problem.getAsJsonArray("pics");
        assertEquals(2, pics.size());
        for (int i = 0; i < pics.size(); i++)
            assertTrue(CsSteps.http(backend, "GET", "cs/upload/file?name=" + pics.get(i).getAsString()).contains("base64,/9j/"));

        // The text is form-encoded: %2C is a comma and + a space, so the chat must show "Hello, we
        // are on it".
        CsSteps.http(backend, "POST", "cs/staff/reply?problem_id=" + problemId + "&text=Hello%2C+we+are+on+it");
        // A staff reply moves the player from the waiting page to the chat and finishes the submit
        // page.
        StaffServiceAct chat = GameHost.awaitStarted(submit, StaffServiceAct.class);
        assertTrue(submit.isFinishing());
        RecyclerView msgs = chat.findViewById(R.id.rv_mts_cs_staff_msgs);
        // Two rows appear: the player's problem text and the staff reply, both checked below.
        GameHost.await(() -> msgs.getAdapter().getItemCount() == 2 ? true : null);
        assertTrue(shows(chat.getWindow().getDecorView(), "Hello, we are on it"));
        assertTrue(shows(chat.getWindow().getDecorView(), "The shop does not open"));

        ((EditText) chat.findViewById(R.id.edt_mts_cs_staff_msg_input)).setText("Thanks");
        chat.findViewById(R.id.btn_mts_cs_staff_msg_send).performClick();
        // Sending adds a third row and clears the input; the backend's list then holds the text
        // with is_staff false.
        GameHost.await(() -> msgs.getAdapter().getItemCount() == 3 ? true : null);
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_mts_cs_staff_msg_input)).getText().toString());
        String list = CsSteps.http(backend, "GET", "cs/msg/list?problem_id=" + problemId + "&token=" + token);
        assertTrue(list.contains("\"content\":\"Thanks\",\"is_staff\":false"));
    }

    @Test
    public void datePickerShowingWhenTheScreenIsRecreatedStillSetsTheDate() {
        MTSDKHelper.csEnter(game);
        ActivityController<IssuesSubmitAct> screen = GameHost.awaitStartedController(game, IssuesSubmitAct.class);
        screen.get().findViewById(R.id.btn_mts_cs_choice_date).performClick();
        // Waiting for the first picker makes sure it is on screen before the activity is
        // recreated.
        GameHost.awaitDialog(DatePickerDialog.class);
        // The device turns: the screen is recreated with the picker on it.
        screen.recreate();
        // After recreate a picker is showing again, and pressing OK must write into the recreated
        // activity that screen.get() now returns.
        DatePickerDialog date = GameHost.awaitDialog(DatePickerDialog.class);
        date.updateDate(2024, Calendar.JANUARY, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen date shows as year-month-day with zero padding.
        assertEquals("2024-01-05", ((TextView) screen.get().findViewById(R.id.btn_mts_cs_choice_date)).getText().toString());
    }

    @Test
    public void withoutCsUrlCsEnterAndCsQueryUnreadMsgDoNothing() {
        // The game starts again, the player's token still saved, and inits without a CS URL.
        GameHost.destroy();
        // Init without SDK_CS_BASE_URL must still report OnInit and keep the saved token, so the
        // CS calls below are made by a logged-in player.
        game = GameHost.start();
        JsonObject params = GameActivity.initParams();
        params.remove("SDK_CS_BASE_URL");
        MTSDKHelper.init(game, params.toString());
        assertFalse(GameHost.awaitUnity("OnInit").isEmpty());
        assertEquals(token, MicaSDK.getInstance().getUserToken(game));

        MTSDKHelper.csEnter(game);
        MTSDKHelper.csQueryUnreadMsg(game);
        // No unread callback arrives within a second and no activity is started, so both calls had
        // no effect.
        assertFalse(GameHost.unityArrives("OnHaveNewMsg", 1000));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    /** A problem submitted earlier, as the submit page sends it; its id is the one saved on the device. */
    private long submitted() throws Exception {
        String submitted = CsSteps.http(backend, "POST", "cs/problem/submit?problem=Lost+items&step=Log+in&happen_time=1700000000&token=" + token);
        long problemId = JsonParser.parseString(submitted).getAsJsonObject().getAsJsonObject("data").get("problem_id").getAsLong();
        // Saving the id makes csEnter treat this as the current problem, just as a submit through
        // the page would.
        SharedPfCS.getInstance().setProblemId(game, problemId);
        return problemId;
    }

    @Test
    public void staffRejectingAWaitingProblemShowsTheRejectionThenLeaves() throws Exception {
        long problemId = submitted();
        MTSDKHelper.csEnter(game);
        IssuesSubmitAct waiting = GameHost.awaitStarted(game, IssuesSubmitAct.class);
        // A saved problem that is still open brings the submit page up straight on its waiting
        // panel.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.fl_mts_cs_submit_result).getVisibility());

        // status=2 ends the problem as rejected; the page's poll must show the rejection message,
        // then finish and take the dialog down with it.
        CsSteps.http(backend, "POST", "cs/staff/end?problem_id=" + problemId + "&status=2");
        MsgDialog rejected = GameHost.awaitDialog(MsgDialog.class);
        assertEquals(waiting.getString(R.string.mts_cs_your_problem_is_rejected),
                ((TextView) rejected.findViewById(R.id.tv_mts_cs_msg_01)).getText().toString());
        GameHost.await(() -> waiting.isFinishing() ? true : null);
        assertTrue(waiting.isFinishing());
        assertFalse(rejected.isShowing());
    }

    @Test
    public void csQueryUnreadMsgSaysOneUntilTheChatShowedTheReply_closedAndRatedStartsANewProblem() throws Exception {
        long problemId = submitted();

        MTSDKHelper.csQueryUnreadMsg(game);
        // The count arrives on OnHaveNewMsg as a string; before any reply it is "0".
        assertEquals("0", GameHost.awaitUnity("OnHaveNewMsg"));

        CsSteps.http(backend, "POST", "cs/staff/reply?problem_id=" + problemId + "&text=Which+items%3F");
        MTSDKHelper.csQueryUnreadMsg(game);
        assertEquals("1", GameHost.awaitUnity("OnHaveNewMsg"));

        // With a staff reply present, csEnter opens the chat directly.
        MTSDKHelper.csEnter(game);
        StaffServiceAct chat = GameHost.awaitStarted(game, StaffServiceAct.class);
        RecyclerView msgs = chat.findViewById(R.id.rv_mts_cs_staff_msgs);
        GameHost.await(() -> msgs.getAdapter().getItemCount() == 2 ? true : null);
        // The chat marks the shown reply read in the background.
        GameHost.await(() -> unreadCount() == 0 ? true : null);
        MTSDKHelper.csQueryUnreadMsg(game);
        assertEquals("0", GameHost.awaitUnity("OnHaveNewMsg"));

        // status=3 with a score closes the problem as rated; the next csEnter must clear the saved
        // id and show an empty form.
        CsSteps.http(backend, "POST", "cs/staff/end?problem_id=" + problemId + "&status=3&score=5");
        MTSDKHelper.csEnter(game);
        IssuesSubmitAct fresh = GameHost.awaitStarted(game, IssuesSubmitAct.class);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.sv_mts_cs_issues_submit).getVisibility());
        assertEquals("", ((EditText) fresh.findViewById(R.id.edt_mts_cs_issues_content)).getText().toString());
        assertEquals(0, SharedPfCS.getInstance().getProblemId(game));
    }
}
