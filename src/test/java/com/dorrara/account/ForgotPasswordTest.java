/*
 * Tests the forgot-password screen under Robolectric in three cases: a full reset started from the
 * login screen, a reset refused for a wrong SMS code, and a code request that cannot reach the
 * server. Each test checks what the user sees (the latest toast, whether the screen closes, the
 * get-code button), then confirms the result on the server or in SPUtils.
 */
package com.dorrara.account;

import android.widget.Button;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.user.FogetPassword;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4: reset a forgotten password with an SMS code from the login screen; refusals and a failed code request. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void resetWithTheSmsCodeThenTheNewPasswordLogsIn() throws Exception {
        LoginActivity login = Accounts.startToLogin();
        AppRun.register("13900030201", "old0201");
        Accounts.click(login, R.id.forget_password);
        // AppRun.next returns the screen that the forget-password click started from the login
        // activity.
        FogetPassword forgot = AppRun.next(login);

        Accounts.type(forgot, R.id.et_username, "13900030201");
        Accounts.click(forgot, R.id.bt_getcode);
        // The code is read only after this toast confirms the request, so by then the cloud has
        // issued a code for this number.
        assertTrue(AppRun.waitUntil(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Accounts.type(forgot, R.id.et_code, AppRun.cloud.smsCode("13900030201"));
        Accounts.type(forgot, R.id.et_newpassword, "new0201");
        Accounts.click(forgot, R.id.btn_modify);
        assertTrue(AppRun.waitUntil(forgot::isFinishing, 10000));
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());

        // Logging in again on the same login screen with the new password shows the server
        // accepted it, and the stored password must change to match.
        Accounts.logIn(login, "13900030201", "new0201");
        assertTrue(AppRun.waitUntil(login::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("new0201", SPUtils.get(login, "password", ""));
    }

    @Test
    public void wrongCodeShowsChangeFailed() throws Exception {
        AppRun.standins();
        AppRun.register("13900030202", "old0202");
        RetrofitHelper.getLiveAPI().getcode("13900030202").execute();
        // Any six-digit code other than the issued one will do, and changing the first digit
        // guarantees that. For example, an issued 123456 gives 200000, and any code not starting
        // with 1 gives 100000.
        String wrong = AppRun.cloud.smsCode("13900030202").startsWith("1") ? "200000" : "100000";
        FogetPassword forgot = Robolectric.buildActivity(FogetPassword.class).setup().get();
        Accounts.type(forgot, R.id.et_username, "13900030202");
        Accounts.type(forgot, R.id.et_code, wrong);
        Accounts.type(forgot, R.id.et_newpassword, "new0202");
        Accounts.click(forgot, R.id.btn_modify);
        assertTrue(AppRun.waitUntil(() -> "Change failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(forgot.isFinishing());
        // The old password still logs in with error code 1, so the refused change left the account
        // as it was.
        assertEquals(1, RetrofitHelper.getLiveAPI().login("13900030202", "old0202", "x").blockingFirst().getErrorCode());
    }

    @Test
    public void getCodeButtonComesBackAfterAFailedRequest() throws Exception {
        AppRun.standins();
        int closedPort;
        // Binding port 0 on loopback takes a free port, and closing the socket at the end of the
        // try leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("cloud.url", "http://127.0.0.1:" + closedPort);
        FogetPassword forgot;
        // The cloud.url property is set only while the screen is built, and the finally block
        // calls AppRun.standins() again whether or not setup throws.
        try {
            forgot = Robolectric.buildActivity(FogetPassword.class).setup().get();
        } finally {
            AppRun.standins();
        }
        Accounts.type(forgot, R.id.et_username, "13900030203");
        Accounts.click(forgot, R.id.bt_getcode);
        Button getCode = forgot.findViewById(R.id.bt_getcode);
        // The button is disabled right after the click, and once the request fails it must be
        // enabled again with its plain label.
        assertFalse(getCode.isEnabled());
        assertTrue(AppRun.waitUntil(getCode::isEnabled, 10000));
        assertEquals("Get code", getCode.getText().toString());
    }
}
