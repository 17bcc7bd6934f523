/*
 * Checks how the problem poll and the message-list poll back off, using period and limit settings
 * saved through SharedPfCS. The traced periods show that each array holds three periods followed
 * by two cumulative check counts.
 */
package com.velvibex.cs.repository.http.poll;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velvibex.cs.repository.sharedpf.SharedPfCS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PollRuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void problemPollBacksOffAfterEachLimitOfItsSettings() {
        // With periods 100, 200, 300 and limits 2 and 4, the period steps to 200 after the second
        // rule check and to 300 after the fourth, giving [100, 100, 200, 200, 300].
        SharedPfCS.getInstance().setPollProblemConfigs(context, new long[]{100, 200, 300, 2, 4});
        QueryUsersProblemPoll poll = new QueryUsersProblemPoll(context, null);
        long[] periods = new long[5];
        periods[0] = poll.getPeriod();
        for (int i = 1; i < 5; i++) {
            poll.checkChangeGetProblemInfoPollRule();
            periods[i] = poll.getPeriod();
        }
        assertEquals("[100, 100, 200, 200, 300]", java.util.Arrays.toString(periods));
    }

    @Test
    public void msgListPollBacksOffWhenQuietAndRefreshGoesBackToTheDefault() {
        // Limits 1 and 2 make each single check a step, from 15 to 30 to 60; refresh returns to
        // the first period.
        SharedPfCS.getInstance().setPollMsgListConfigs(context, new long[]{15, 30, 60, 1, 2});
        QueryMsgListPoll poll = new QueryMsgListPoll(context, 1, null);
        poll.checkChangePollRule();
        assertEquals(30, poll.getPeriod());
        poll.checkChangePollRule();
        assertEquals(60, poll.getPeriod());
        poll.refresh();
        assertEquals(15, poll.getPeriod());
    }
}
