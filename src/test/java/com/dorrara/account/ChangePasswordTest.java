/*
 * Runs two password-change flows on a logged-in account against the cloud server that AppRun
 * keeps. loggedIn takes the app to its login screen, registers the account through the API, logs
 * in through the UI and waits for the login screen to finish. Each test then works the reset
 * screen and checks the toast, the password kept in SPUtils and, in the success case, the server's
 * answer to a fresh login.
 */
package com.dorrara.account;

import com.dorrara.AppRun;
import com.dorrara.activitys.UserNormalSettingActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.activitys.user.ResetPwdActivity;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5: change the password while logged in; the stored password follows, a wrong old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * Each test passes its own phone number because AppRun starts the cloud server once and reuses
     * it, so the accounts it registered in earlier tests are still there.
     */
    private static LoginActivity loggedIn(String phone, String password) throws Exception {
        LoginActivity login = Accounts.startToLogin();
        AppRun.register(phone, password);
        Accounts.logIn(login, phone, password);
        assertTrue(AppRun.waitUntil(login::isFinishing, 10000));
        return login;
    }

    @Test
    public void changeFromSettingsThenTheStoredPasswordLogsIn() throws Exception {
        loggedIn("13900030301", "old0301");
        UserNormalSettingActivity settings = Robolectric.buildActivity(UserNormalSettingActivity.class).setup().get();
        AppRun.idleFor(0);
        // The settings screen is reached through its view tagged 11, and the test follows whatever
        // activity that click starts.
        assertTrue(settings.getWindow().getDecorView().findViewWithTag(11).performClick());
        ResetPwdActivity reset = AppRun.next(settings);

        Accounts.type(reset, R.id.et_oldpassword, "old0301");
        Accounts.type(reset, R.id.et_newpassword, "new0301");
        Accounts.click(reset, R.id.btn_modify);
        assertTrue(AppRun.waitUntil(reset::isFinishing, 10000));
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("new0301", SPUtils.get(reset, "password", ""));
        // This logs in again through the API with the values now stored, expecting the same error
        // code 1 that the register step asserts.
        assertEquals(1, RetrofitHelper.getLiveAPI().login((String) SPUtils.get(reset, "userphone", ""),
                (String) SPUtils.get(reset, "password", ""), "x").blockingFirst().getErrorCode());
    }

    @Test
    public void emptyOrWrongOldPasswordIsRefused() throws Exception {
        loggedIn("13900030302", "old0302");
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        Accounts.type(reset, R.id.et_oldpassword, "old0302");
        // Only the old password is typed, so the new password is still empty here.
        Accounts.click(reset, R.id.btn_modify);
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());

        Accounts.type(reset, R.id.et_oldpassword, "wrong");
        Accounts.type(reset, R.id.et_newpassword, "new0302");
        Accounts.click(reset, R.id.btn_modify);
        // The refusal of the wrong old password comes back asynchronously, so the looper is run
        // until the toast appears.
        assertTrue(AppRun.waitUntil(() -> "Change failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(reset.isFinishing());
        // After the refused change, the password kept locally is still the original one.
        assertEquals("old0302", SPUtils.get(reset, "password", ""));
    }
}
