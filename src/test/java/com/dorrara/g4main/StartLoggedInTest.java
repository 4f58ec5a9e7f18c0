/*
 * Covers app start with a saved login. Each test prepares an account and devices through G4Run,
 * builds the splash with Robolectric, lets 3100 ms of main-looper time pass, and checks which
 * screen AppRun.next reports was started. The re-login request is handled in one of two ways.
 * Either the io scheduler is swapped for trampoline so the request finishes during setup, or the
 * request is pointed at a local socket that never answers, so the splash moves on without a reply.
 * The @After hook resets RxJava plugins so a swapped scheduler does not carry into the next test.
 */
package com.dorrara.g4main;

import android.app.Activity;
import android.content.Context;

import com.dorrara.AppRun;
import com.dorrara.activitys.WelcomeActivity;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1 when logged in: the silent re-login, the cached list when it has no answer yet, refused credentials. */
@RunWith(RobolectricTestRunner.class)
public class StartLoggedInTest {
    @After
    public void plainSchedulers() {
        // This also undoes the scheduler swap when a test fails inside startAnswered, before its
        // own reset runs.
        RxJavaPlugins.reset();
    }

    /** Starts the app; the re-login's request runs to its answer while the splash is created. */
    private static WelcomeActivity startAnswered() {
        // With io work on trampoline, the re-login request started while the splash is created
        // runs on this thread, so its answer is in before setup() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Resetting right after setup puts later io work back on background threads.
        RxJavaPlugins.reset();
        // Runs the main looper 3100 ms ahead so the splash's delayed step can fire.
        AppRun.idleFor(3100);
        return welcome;
    }

    @Test
    public void reLoginOpensMainWithTheFreshList() throws Exception {
        // Binds a first device and logs in so the local list holds only that device. The later
        // bind reaches only the cloud, so the re-login answer has one device more than the cache.
        String phone = G4Run.register();
        String first = G4Run.imei();
        G4Run.bind(phone, first);
        G4Run.logIn(phone);
        String later = G4Run.imei();
        G4Run.bind(phone, later);

        Activity main = AppRun.next(startAnswered());
        assertTrue(main instanceof MainActivity);
        // Three pages for two devices; the cached test sees two pages for one device. The device
        // bound after login shows on page 1, proving the list came from the fresh answer.
        assertEquals(3, G4Run.pager(main).getAdapter().getCount());
        assertEquals(G4Run.name(later), G4Run.label(G4Run.page(main, 1), R.id.device_name));
    }

    @Test
    public void noAnswerYetOpensMainWithTheCachedList() throws Exception {
        String phone = G4Run.register();
        String first = G4Run.imei();
        G4Run.bind(phone, first);
        G4Run.logIn(phone);
        G4Run.bind(phone, G4Run.imei());

        Activity main;
        // Port 0 picks a free loopback port, and the backlog is 50. Connections are queued but
        // nothing reads or replies, so the re-login request hangs instead of failing.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Sets the cloud address the re-login will call to the silent socket.
            System.setProperty("cloud.url", "http://127.0.0.1:" + silent.getLocalPort());
            // Built without the trampoline swap, so the hanging request stays on a background
            // thread while the splash's timer runs.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppRun.idleFor(3100);
            AppRun.standins();
            main = AppRun.next(welcome);
        }
        assertTrue(main instanceof MainActivity);
        // Two pages mean only the device bound before login is shown: the cached list, not the
        // cloud's, was used.
        assertEquals(2, G4Run.pager(main).getAdapter().getCount());
        assertEquals(G4Run.name(first), G4Run.label(G4Run.page(main, 0), R.id.device_name));
    }

    @Test
    public void refusedCredentialsGoBackToLogin() throws Exception {
        String phone = G4Run.register();
        G4Run.logIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        // Changes the password at the cloud using the saved token and user id, so the stored
        // credentials are refused at the next start.
        RetrofitHelper.getLiveAPI().updateuserpassword((String) SPUtils.get(app, "Authorization", ""),
                String.valueOf(SPUtils.get(app, "id", 0)), G4Run.PASSWORD, "changed-elsewhere").execute();

        WelcomeActivity welcome = startAnswered();
        // The refusal is reported by toast before the splash routes to the login screen.
        assertEquals(app.getString(R.string.fail_login_need_relogin), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.next(welcome) instanceof LoginActivity);
    }
}
