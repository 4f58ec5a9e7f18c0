package com.dorrara.g4files;

import android.widget.CompoundButton;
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

    private static QMUICommonListItemView row(G4DeviceSettingActivity screen, String title) {
        View text = Camera.find(screen.findViewById(R.id.groupListView), title);
        View view = text;
        while (!(view instanceof QMUICommonListItemView)) {
            view = (View) view.getParent();
        }
        return (QMUICommonListItemView) view;
    }

    private static RadioButton option(QMUICommonListItemView row, int id) {
        return (RadioButton) ((ViewGroup) row.getAccessoryContainerView().getChildAt(0)).findViewById(id);
    }

    @Test
    public void showsTheCameraSettingsAndSendsEachChange() throws Exception {
        G4Camera camera = Camera.connect("860000070001");
        G4DeviceSettingActivity screen = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        QMUICommonListItemView loop = row(screen, "Loop recording length");
        assertTrue(option(loop, R.id.rb_2).isChecked());
        CompoundButton collision = row(screen, "Collision warning").getSwitch();
        assertFalse(collision.isChecked());

        option(loop, R.id.rb_3).performClick();
        assertTrue(AppRun.waitUntil(() -> "Loop recording length succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(3, camera.getSetting(1824));
        collision.performClick();
        assertTrue(AppRun.waitUntil(() -> "Collision warning succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, camera.getSetting(1942));

        G4DeviceSettingActivity again = Camera.open(G4DeviceSettingActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
        assertTrue(option(row(again, "Loop recording length"), R.id.rb_3).isChecked());
        assertTrue(row(again, "Collision warning").getSwitch().isChecked());
    }
}
