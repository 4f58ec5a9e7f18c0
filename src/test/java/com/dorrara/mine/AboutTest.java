/*
 * Logs a new account in and opens About from the Mine tab. It then checks the version text, taps
 * the agreement link, and expects the dialog to begin with the agreement title, a newline and the
 * content of the privacy.txt asset.
 */
package com.dorrara.mine;

import android.widget.TextView;

import com.dorrara.activitys.AboutActivity;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.utils.CommonUtil;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J8: About from the Mine tab shows the version and opens the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void showsVersionAndAgreement() throws Exception {
        MainActivity main = MineRun.loginNew(MineRun.newPhone());
        AboutActivity about = MineRun.open(main, R.string.list_item_about);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.app_tv)).getText().toString());

        about.findViewById(R.id.tv1).performClick();
        String dialog = MineRun.dialogTexts();
        String agreement = CommonUtil.readAssetsFile(about, "privacy.txt");
        // The dialog text doubles as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(dialog, dialog.startsWith(about.getString(R.string.text_dorrara_user_agreement) + "\n" + agreement));
    }
}
