/*
 * Logs in through G4Run and checks the main screen. Its two tabs switch the outer pager, and two
 * back presses within two seconds leave the screen. The Mine tab shows the account and opens one
 * screen per row. Logging out clears the login keys but keeps the push ID, and destroying the
 * screen removes its network callback.
 */
package com.dorrara.g4main;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.AboutActivity;
import com.dorrara.activitys.UserNormalSettingActivity;
import com.dorrara.activitys.g4module.MessageCenterActivity;
import com.dorrara.activitys.g4module.MyVideoActivity;
import com.dorrara.activitys.g4module.MyphotoActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J11 the main screen's tabs and leaving it, J10 the Mine tab, J9 log out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void twoTabsOverThePagerAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity main = G4Run.logIn(G4Run.register());
        View tabs = main.findViewById(R.id.tabs_rg);
        ViewPager pager = main.findViewById(R.id.tabs_vp);
        // AppRun.texts puts each label on its own line, so the tab bar holds exactly these two
        // labels.
        assertEquals("DVR\nMe\n", AppRun.texts(tabs));
        AppRun.click(tabs, main.getString(R.string.tab_mine));
        assertEquals(1, pager.getCurrentItem());
        AppRun.click(tabs, main.getString(R.string.tab_dvr2));
        assertEquals(0, pager.getCurrentItem());

        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping past the two-second window makes the next press count as a first press again,
        // so it toasts instead of leaving; the reset ensures the following assertion sees a new
        // toast.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press inside the window finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsScreens() throws Exception {
        String phone = G4Run.register();
        Activity main = G4Run.logIn(phone);
        View mine = mineTab(main);
        String texts = AppRun.texts(mine);
        assertTrue(texts.contains(phone));
        assertTrue(texts.contains((String) SPUtils.get(main, "username", "")));

        // Parallel arrays: tapping row i must open screens[i].
        int[] rows = {R.string.user_message, R.string.screen_my_photos, R.string.screen_my_videos,
                R.string.user_setting, R.string.list_item_about};
        Class<?>[] screens = {MessageCenterActivity.class, MyphotoActivity.class, MyVideoActivity.class,
                UserNormalSettingActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(mine, main.getString(rows[i]));
            Activity opened = AppRun.next(main);
            assertEquals(screens[i], opened.getClass());
        }
    }

    @Test
    public void logOutClearsTheAccountButKeepsThePushId() throws Exception {
        Activity main = G4Run.logIn(G4Run.register());
        View mine = mineTab(main);
        AppRun.click(mine, main.getString(R.string.screen_logout));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(dialog).contains(main.getString(R.string.screen_logout_confirm)));
        AppRun.click(dialog, main.getString(R.string.action_confirm));

        assertTrue(main.isFinishing());
        assertTrue(AppRun.next(main) instanceof LoginActivity);
        // Logout sets islogin to false, empties Authorization and sets isFirst to false. The push
        // ID, read through getSave, must survive.
        assertFalse((Boolean) SPUtils.get(main, "islogin", false));
        assertEquals("", SPUtils.get(main, "Authorization", ""));
        assertFalse((Boolean) SPUtils.get(main, "isFirst", true));
        assertNotEquals("", SPUtils.getSave(main, "userPushID", ""));

        ShadowConnectivityManager network = Shadows.shadowOf(main.getSystemService(ConnectivityManager.class));
        // The count is taken before destroy, and destroy must remove exactly one callback.
        int watching = network.getNetworkCallbacks().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals("network watch ends with the screen", watching - 1, network.getNetworkCallbacks().size());
    }

    /**
     * Selects the Mine tab first, then returns the view of fragment 1 from the pager's adapter.
     */
    private static View mineTab(Activity main) {
        AppRun.click(main.findViewById(R.id.tabs_rg), main.getString(R.string.tab_mine));
        ViewPager pager = main.findViewById(R.id.tabs_vp);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }
}
