/*
 * Drives the account settings screen reached from the Mine tab and checks both the local store and
 * the cloud's record. Each test logs a fresh random account in through MineRun, opens the settings
 * list, and clicks rows by their visible titles. Rows that open a dialog are awaited by polling
 * until no dialog is showing. The cloud side is read back through MineRun.cloudAccount, which logs
 * in over HTTP and returns the account data. findEditText fills the emergency-number dialog
 * without relying on its layout ids.
 */
package com.dorrara.mine;

import android.widget.EditText;

import com.dorrara.AppRun;
import com.dorrara.activitys.LanguageActivity;
import com.dorrara.activitys.UserNormalSettingActivity;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.user.ResetPwdActivity;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J6: account settings from the Mine tab, stored and sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Returns the screen started by the Mine-tab row, and fails at once if none was started.
     */
    private UserNormalSettingActivity openSettings(String phone) throws Exception {
        MainActivity main = MineRun.loginNew(phone);
        UserNormalSettingActivity settings = MineRun.open(main, R.string.user_setting);
        assertNotNull(settings);
        return settings;
    }

    /**
     * Opens the emergency-number dialog, types into its first EditText and confirms. It does not
     * wait, so each caller checks for itself whether the dialog closed or stayed open.
     */
    private static void enterEmergencyNumber(UserNormalSettingActivity settings, String number) {
        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.user_normal_ice));
        findEditText(MineRun.showingDialog().getWindow().getDecorView()).setText(number);
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), settings.getString(R.string.action_confirm));
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if the tree
     * holds none. A root that is itself an EditText is returned directly.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchesAndEmergencyNumberReachTheCloud() throws Exception {
        String phone = MineRun.newPhone();
        UserNormalSettingActivity settings = openSettings(phone);
        String list = AppRun.texts(settings.findViewById(R.id.groupListView));
        // Before any click the warning row shows one state text. After the click the same row must
        // show the other, and the cloud must record "1".
        assertTrue(list, list.contains(settings.getString(R.string.user_normal_warning) + "\n关闭"));

        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.user_normal_warning));
        // Waiting up to 5 s for no showing dialog lets one row's change finish before the next row
        // is clicked.
        assertTrue(AppRun.waitUntil(() -> MineRun.showingDialog() == null, 5000));
        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.user_normal_need_sos));
        assertTrue(AppRun.waitUntil(() -> MineRun.showingDialog() == null, 5000));
        enterEmergencyNumber(settings, "13800138000");
        assertTrue(AppRun.waitUntil(() -> MineRun.showingDialog() == null, 5000));

        list = AppRun.texts(settings.findViewById(R.id.groupListView));
        assertTrue(list, list.contains(settings.getString(R.string.user_normal_warning) + "\n开启"));
        assertTrue(list, list.contains(settings.getString(R.string.user_normal_need_sos) + "\n开启"));
        assertTrue(list, list.contains("13800138000"));
        Map<String, Object> account = MineRun.cloudAccount(phone);
        // Gson parses the cloud's values as strings here, so they compare with "1" rather than a
        // number.
        assertEquals("1", account.get("alarmPushSw"));
        assertEquals("1", account.get("sos"));
        assertEquals("13800138000", account.get("ice"));
    }

    @Test
    public void emergencyNumberMustHaveElevenCharacters() throws Exception {
        String phone = MineRun.newPhone();
        UserNormalSettingActivity settings = openSettings(phone);
        // Ten digits, one short of eleven. The phone error is toasted, the dialog stays open, and
        // nothing is stored locally or at the cloud.
        enterEmergencyNumber(settings, "1380013800");
        assertEquals(settings.getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
        assertNotNull(MineRun.showingDialog());
        assertEquals("", SPUtils.get(settings, "ice", ""));
        // An unset number comes back from the cloud as an empty string, not null.
        assertEquals("", MineRun.cloudAccount(phone).get("ice"));
    }

    @Test
    public void failedSendingToastsAndKeepsTheLocalValue() throws Exception {
        UserNormalSettingActivity settings = openSettings(MineRun.newPhone());
        // Saves the cloud address for the finally block. Nothing listens on loopback port 1, so
        // the send fails quickly with a refused connection.
        String cloud = System.getProperty("cloud.url");
        System.setProperty("cloud.url", "http://127.0.0.1:1");
        try {
            AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.user_normal_need_sos));
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.fail_modify)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            // Restored even if the wait fails, because the property is shared by every later test
            // in the same JVM.
            System.setProperty("cloud.url", cloud);
        }
        // The switch is saved locally as "1" despite the failed send; the default "0" would show
        // if nothing had been stored.
        assertEquals("1", SPUtils.get(settings, "sos", "0"));
    }

    @Test
    public void rowsOpenPasswordChangeAndLanguage() throws Exception {
        UserNormalSettingActivity settings = openSettings(MineRun.newPhone());
        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.user_resetpassword));
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // language screen's start.
        assertEquals(ResetPwdActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(settings.findViewById(R.id.groupListView), settings.getString(R.string.language_select_title));
        assertEquals(LanguageActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
