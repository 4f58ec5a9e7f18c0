/*
 * Tests the language picker. A choice is written as an index string under launguage_index in the
 * DataKeeper store named stored, and the app is sent back to a start screen with
 * FLAG_ACTIVITY_CLEAR_TASK. From the settings flow the process is also killed, and the splash then
 * brings the logged-in user back to the Mine tab in the chosen strings. Launched with
 * EXTRA_WIFI_HOME, the picker restarts HomeActivity and leaves the process alive. Picking the
 * language already in use only finishes the picker.
 */
package com.dorrara.mine;

import android.content.Intent;

import com.dorrara.AppRun;
import com.dorrara.activitys.AboutActivity;
import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.LanguageActivity;
import com.dorrara.activitys.UserNormalSettingActivity;
import com.dorrara.activitys.WelcomeActivity;
import com.dorrara.activitys.g4module.MainActivity;
import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J7: the language choice is stored, and the app comes back to its main screen in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Reads the same store and key the picker writes, with "0" when nothing is stored.
     */
    private static String storedIndex() {
        return new DataKeeper(RuntimeEnvironment.getApplication(), "stored").get("launguage_index", "0");
    }

    /**
     * Building a new activity loads its strings under the language setting in force at that
     * moment.
     */
    private static String screenTexts(Class<? extends android.app.Activity> cls) {
        return AppRun.texts(Robolectric.buildActivity(cls).setup().get().getWindow().getDecorView());
    }

    @Test
    public void choiceRestartsTheAppInTheChosenLanguage() throws Exception {
        MainActivity main = MineRun.loginNew(MineRun.newPhone());
        UserNormalSettingActivity settings = MineRun.open(main, R.string.user_setting);
        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.language_select_title));
        LanguageActivity language = AppRun.next(settings);

        AppRun.click(language.getWindow().getDecorView(), "简体中文");
        assertEquals("1", storedIndex());
        // ShadowProcess records the kill without ending the JVM, so the test can go on to build
        // the restarted splash.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart = Shadows.shadowOf(language).peekNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Builds the splash from the intent the picker started; with the saved login it moves on
        // to the main screen after the 3100 ms idle.
        WelcomeActivity welcome = AppRun.next(language);
        AppRun.idleFor(3100);
        assertTrue(AppRun.waitUntil(welcome::isFinishing, 10000));
        MainActivity again = AppRun.next(welcome);
        String mine = AppRun.texts(MineRun.mineTab(again).getView());
        // Three Mine-tab row titles must now appear in the chosen language's strings.
        assertTrue(mine, mine.contains("账号设置") && mine.contains("消息中心") && mine.contains("关于"));
    }

    @Test
    public void eachChoiceShowsItsStringSet() {
        // Each row holds the label to tap, the index it must store, and a word the About screen
        // must then show.
        String[][] choices = {{"繁体中文", "2", "關於"}, {"English", "3", "About"}, {"简体中文", "1", "关于"}};
        for (String[] choice : choices) {
            LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            AppRun.click(language.getWindow().getDecorView(), choice[0]);
            assertEquals(choice[1], storedIndex());
            String about = screenTexts(AboutActivity.class);
            assertTrue(about, about.contains(choice[2]));
        }
        // After the three choices the map type preference reads 1.
        int map = RuntimeEnvironment.getApplication().getSharedPreferences("MAP", 0).getInt("type", 0);
        assertEquals(1, map);

        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Empties the started-intent queue so the null check below sees only what the click
        // starts.
        while (Shadows.shadowOf(language).getNextStartedActivity() != null) {
        }
        // The loop ended on 简体中文, so this is the language already in use; the click only finishes
        // the picker and starts nothing.
        AppRun.click(language.getWindow().getDecorView(), "简体中文");
        assertTrue(language.isFinishing());
        assertNull(Shadows.shadowOf(language).getNextStartedActivity());
    }

    @Test
    public void wifiHomeChoiceRestartsTheWifiHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class)
                .putExtra(LanguageActivity.EXTRA_WIFI_HOME, true);
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        AppRun.click(language.getWindow().getDecorView(), "English");
        assertEquals("3", storedIndex());
        Intent restart = Shadows.shadowOf(language).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Unlike the settings flow, the wifi home restart keeps the process alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
