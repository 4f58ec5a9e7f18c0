/*
 * Seeds messages at the cloud for this account and for one other, logs in, and follows the
 * messages from the Mine tab's unread count to the message centre list. It then deletes one
 * through the swipe menu. The cloud is checked by direct HTTP posts with the saved Authorization
 * token: msgList for the remaining messages and getMsgUnreadCount for the read state. The checks
 * poll these calls and the view tree because the app's requests finish off the test thread.
 */
package com.dorrara.mine;

import android.view.View;
import android.view.ViewGroup;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.MessageCenterActivity;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26: the message centre lists the user's messages, marks them read and deletes by swipe. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * Depth-first search for the first SwipeMenuView that has children. An empty menu, such as a
     * side with no buttons, is passed over. Returns null if no such menu exists.
     */
    private static SwipeMenuView menuOf(View view) {
        if (view instanceof SwipeMenuView && ((SwipeMenuView) view).getChildCount() > 0) {
            return (SwipeMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeMenuView found = menuOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cloudMessages(String token, String phone) throws Exception {
        // The data field is a JSON array, which Gson turns into a list of maps.
        return (List<Map<String, Object>>) MineRun.post("/api/v1/msgList", token, "cellphone", phone, "lan", "en").get("data");
    }

    private static String unreadCount(String token, String phone) throws Exception {
        // The count comes back in data as a string.
        return (String) MineRun.post("/api/v1/getMsgUnreadCount", token, "cellphone", phone).get("data");
    }

    @Test
    public void listsNewestFirstMarksReadAndDeletes() throws Exception {
        String phone = MineRun.newPhone();
        AppRun.register(phone, MineRun.PASSWORD);
        AppRun.cloud.addMessage(phone, "Parking alarm", "Vibration detected");
        AppRun.cloud.addMessage(phone, "SOS", "Emergency call placed");
        // A message for a different account checks that the list is filtered by phone.
        AppRun.cloud.addMessage(MineRun.newPhone(), "Other user", "not mine");
        MainActivity main = MineRun.logIn(phone);
        View mine = MineRun.mineTab(main).getView();
        String messages = main.getString(R.string.user_message);
        // The row title followed by 2 shows the unread count covers only this account's two
        // messages.
        assertTrue(AppRun.waitUntil(() -> AppRun.texts(mine).contains(messages + "\n2\n"), 5000));

        MessageCenterActivity center = MineRun.open(main, R.string.user_message);
        SwipeRecyclerView list = center.findViewById(R.id.mSwipeRecyclerView);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() == 2, 5000));
        String rows = AppRun.texts(list);
        // SOS was added last yet appears first, so the list is newest first. Each row shows its
        // title, a yyyy-MM-dd HH:mm:ss time and its body.
        assertTrue(rows, rows.matches("(?s).*SOS\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nEmergency call placed\n"
                + ".*Parking alarm\n.*Vibration detected\n.*"));
        String token = (String) SPUtils.get(center, "Authorization", "");
        assertTrue(AppRun.waitUntil(() -> {
            try {
                // Opening the centre must mark both messages read. An exception from the request
                // simply counts as not yet.
                return "0".equals(unreadCount(token, phone));
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // Opens row 0's right-side menu, then clicks the first button of its first non-empty menu,
        // deleting the SOS message.
        list.smoothOpenRightMenu(0);
        menuOf(list.getChildAt(0)).getChildAt(0).performClick();
        // This wait's result is not asserted; the text check and the cloud poll below carry the
        // check.
        AppRun.waitUntil(() -> list.getChildCount() == 1, 5000);
        assertTrue(AppRun.texts(list).contains("Parking alarm\n"));
        assertTrue(AppRun.waitUntil(() -> {
            try {
                return cloudMessages(token, phone).size() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Only the older Parking alarm message remains at the cloud.
        assertEquals("Parking alarm", cloudMessages(token, phone).get(0).get("title"));
    }
}
