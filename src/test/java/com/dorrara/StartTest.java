/*
 * Boots WelcomeActivity and checks its countdown text against simulated time, then checks that the
 * screen finishes and that LoginActivity is the next activity it started.
 */
package com.dorrara;

import android.app.Activity;
import android.widget.TextView;

import com.dorrara.activitys.WelcomeActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: a fresh install boots, counts down and lands on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallCountsDownToLogin() throws Exception {
        // This sets cloud.url and camera.host before the application code first runs.
        AppRun.standins();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView time = welcome.findViewById(R.id.tv_time);
        assertEquals("3S", time.getText().toString());
        AppRun.idleFor(1000);
        assertEquals("2S", time.getText().toString());
        // Together with the earlier second this makes 3.1 s, just past the 3 s countdown, so the
        // finishing tick has run.
        AppRun.idleFor(2100);
        assertTrue(welcome.isFinishing());
        Activity next = AppRun.next(welcome);
        assertTrue(next instanceof LoginActivity);
    }
}
