/*
 * Tests the 4G camera's settings screen against a simulated camera, using Camera to connect, open
 * and close screens. Settings rows are found by their titles, and their radio options or switches
 * are clicked. After each change the camera's stored value is read back, and a reopened screen
 * must show the same choices. Reset and card format are checked to act only after their
 * confirmation, and the Wi-Fi password dialog is checked to refuse input that breaks its rule.
 */
package com.dorrara.g4files;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.view.View;
import android.view.ViewGroup;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.G4DeviceSettingActivity;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21: the 4G camera's settings screen, opened from the live view. */
@RunWith(RobolectricTestRunner.class)
public class G4SettingTest {

    @After
    public void tearDown() {
        Camera.disconnect();
    }

    /**
     * Climbs from the view showing the title to the nearest QMUICommonListItemView ancestor, which
     * is the row holding that setting's switch or options.
     */
    private static QMUICommonListItemView row(G4DeviceSettingActivity screen, String title) {
        View text = AppRun.find(screen.findViewById(R.id.groupListView), title);
        View view = text;
        while (!(view instanceof QMUICommonListItemView)) {
            view = (View) view.getParent();
        }
        return (QMUICommonListItemView) view;
    }

    /**
     * The row's options sit in a group that is the first child of its accessory container, and the
     * radio button is found there by id.
     */
    private static RadioButton option(QMUICommonListItemView row, int id) {
        return (RadioButton) ((ViewGroup) row.getAccessoryContainerView().getChildAt(0)).findViewById(id);
    }

    @Test
    public void showsTheCameraSettingsAndSendsEachChange() throws Exception {
        G4Camera camera = Camera.connect("860000070001");
        G4DeviceSettingActivity screen = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        QMUICommonListItemView loop = row(screen, "Loop recording length");
        // The loop length starts at the second option and collision warning starts off, as the
        // camera reports them.
        assertTrue(option(loop, R.id.rb_2).isChecked());
        CompoundButton collision = row(screen, "Collision warning").getSwitch();
        assertFalse(collision.isChecked());

        option(loop, R.id.rb_3).performClick();
        assertTrue(AppRun.waitUntil(() -> "Loop recording length succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Each change reaches the camera on its own: option 3 is stored as 3 and the warning
        // switched on as 1.
        assertEquals(3, camera.getSetting(1824));
        collision.performClick();
        assertTrue(AppRun.waitUntil(() -> "Collision warning succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, camera.getSetting(1942));

        // Reopening the screen reads the settings from the camera again, so the new choices must
        // show once more.
        Camera.closeScreens();
        G4DeviceSettingActivity again = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        assertTrue(option(row(again, "Loop recording length"), R.id.rb_3).isChecked());
        assertTrue(row(again, "Collision warning").getSwitch().isChecked());
    }

    @Test
    public void resetsTheCameraAndFormatsItsCardOnlyAfterConfirmation() throws Exception {
        G4Camera camera = Camera.connect("860000070002");
        G4DeviceSettingActivity screen = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        // Setting option 1 first makes the reset visible. The wait also covers the loading dialog
        // the change brings up.
        option(row(screen, "Loop recording length"), R.id.rb_1).performClick();
        assertTrue(AppRun.waitUntil(() -> camera.getSetting(1824) == 1 && Camera.loadingDone(), 5000));

        row(screen, "Restore factory settings").performClick();
        assertTrue(AppRun.waitUntil(() -> "Restore factory settings succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the reset the camera's loop value is back to 2, the second option.
        assertEquals(2, camera.getSetting(1824));

        row(screen, "Format SD card").performClick();
        // Cancelling the confirmation leaves the card's four photos, counted over Photo and
        // Photo/RO.
        Camera.click(Camera.dialogView(), "Cancel");
        assertEquals(4, Camera.cardFiles(camera, "Photo/").length + Camera.cardFiles(camera, "Photo/RO/").length);
        row(screen, "Format SD card").performClick();
        assertTrue(AppRun.texts(Camera.dialogView()).contains("Formatting erases all files on the SD card. Continue?"));
        Camera.click(Camera.dialogView(), "OK");
        // A confirmed format shows its result as the toast and leaves Photo empty.
        assertTrue(AppRun.waitUntil(() -> "格式化SD卡==true".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, Camera.cardFiles(camera, "Photo/").length);
    }

    @Test
    public void wifiPasswordMustBe8To20LettersDigitsOrUnderscores() throws Exception {
        G4Camera camera = Camera.connect("860000070003");
        G4DeviceSettingActivity screen = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        row(screen, "Wi-Fi settings").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first EditText in the dialog is the password input.
        EditText input = Camera.first(dialog.getWindow().getDecorView(), EditText.class);

        // An empty input stops with its own message.
        Camera.click(dialog.getWindow().getDecorView(), "OK");
        assertEquals("Enter a new password", ShadowToast.getTextOfLatestToast());
        // abc-1234 has the right length but contains a hyphen, so the dialog stays open and the
        // camera keeps its old password.
        input.setText("abc-1234");
        Camera.click(dialog.getWindow().getDecorView(), "OK");
        assertEquals("The password must be 8-20 letters, digits or underscores", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("12345678", camera.getWifiPassword());

        // abc_1234 is eight letters, digits and an underscore, so the dialog closes at once and
        // the camera gets the new password.
        input.setText("abc_1234");
        Camera.click(dialog.getWindow().getDecorView(), "OK");
        assertFalse(dialog.isShowing());
        assertTrue(AppRun.waitUntil(() -> "Wi-Fi password succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("abc_1234", camera.getWifiPassword());
    }
}
