/*
 * Builds three activities through Robolectric's full create, start and resume cycle and checks
 * that none of them finished itself; an exception thrown during setup fails the test as well.
 */
package com.dorrara;

import android.app.Activity;

import com.dorrara.activitys.StartActivity;
import com.dorrara.activitys.user.ModifyInfoActivity;
import com.dorrara.activitys.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** The declared screens that no job reaches open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {
    @Test
    public void declaredScreensOpen() {
        for (Class<? extends Activity> screen : new Class[]{StartActivity.class, UserInfoActivity.class, ModifyInfoActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // A screen that calls finish() during setup, for example because its intent extras are
            // missing, fails here.
            assertFalse(activity.isFinishing());
        }
    }
}
