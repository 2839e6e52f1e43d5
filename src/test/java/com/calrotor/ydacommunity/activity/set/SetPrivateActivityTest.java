package com.calrotor.ydacommunity.activity.set;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Privacy (from settings): letting strangers call me joins the server's random-call queue; off leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SetPrivateActivityTest {

    @Test
    public void randomCallSwitchJoinsAndLeavesTheQueue() throws Exception {
        Screens.loginOwn("p1private");
        final Set<String> queue = TestSupport.server().store.randomQueue;
        SetPrivateActivity a = Robolectric.buildActivity(SetPrivateActivity.class).setup().get();
        a.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> queue.contains("p1private"));
        a.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> !queue.contains("p1private"));
    }
}
