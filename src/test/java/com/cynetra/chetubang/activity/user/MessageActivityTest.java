/*
 * Tests the message screen's three tabs (letters, consult replies and system messages) and the
 * screens they open. One user sends a letter. The receiver then logs in, sees it in the first tab,
 * opens the chat with the sender, opens a consult, and opens a system message whose title and
 * content load from the server. Further tests cover a system message with no id or an unknown id,
 * and a refresh after logout that empties the letter and consult lists down to header and footer.
 * The last test checks that a retry after a failed load-more asks for the same page.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.business.ConsultActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Consult;
import com.cynetra.chetubang.entity.Letter;
import com.cynetra.chetubang.fragment.MsgTab2Fragment;
import com.cynetra.chetubang.network.CustomRequest;

import java.util.Set;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MessageActivityTest extends AppTestCase {

    /** Unlike AppTestCase.list, looks the list up while waiting: each tab puts in a list of its own. */
    private static ListView list(MessageActivity messages, int rows) throws Exception {
        // The rows count includes the header and footer, so 3 means one item and 2 means none.
        waitFor(() -> ((ListView) messages.findViewById(R.id.refreshListView)).getCount() == rows);
        return messages.findViewById(R.id.refreshListView);
    }

    @Test
    public void lettersConsultRepliesAndSystemMessages() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        LetterActivity letter = Robolectric.buildActivity(LetterActivity.class, new Intent().putExtra("toUserId", 2)).setup().get();
        ((EditText) letter.findViewById(R.id.content)).setText("周末一起去青城山");
        letter.findViewById(R.id.send).performClick();
        // Three rows are the header, the sent letter and the footer, so the letter has reached the
        // server before the user is switched.
        waitFor(() -> ((ListView) letter.findViewById(R.id.refreshListView)).getCount() == 3);

        logIn("lisi", "654321");
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        ListView letters = list(messages, 3);
        assertEquals("老司机：周末一起去青城山", ((Letter) letters.getItemAtPosition(1)).getNick_name() + "："
                + ((Letter) letters.getItemAtPosition(1)).getContent());
        shadowOf(letters).performItemClick(1);
        Intent chat = waitForNextActivity(messages);
        // The chat opens on the sender, user 1, and is titled with the sender's nickname.
        assertEquals(1, chat.getIntExtra("toUserId", 0));
        assertEquals("老司机", chat.getStringExtra("title"));

        messages.findViewById(R.id.radio1).performClick();
        ListView consults = list(messages, 3);
        assertEquals("锦里洗车美容中心", ((Consult) consults.getItemAtPosition(1)).getBusinessName());
        shadowOf(consults).performItemClick(1);
        assertEquals(ConsultActivity.class.getName(), waitForNextActivity(messages).getComponent().getClassName());

        messages.findViewById(R.id.radio2).performClick();
        // Four rows mean two system messages, and the first one is clicked.
        shadowOf(list(messages, 4)).performItemClick(1);
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, waitForNextActivity(messages)).setup().get();
        TextView content = info.findViewById(R.id.message_content);
        // The content is filled in by a later server reply, so the test waits for it before
        // reading.
        waitFor(() -> content.length() > 0);
        assertEquals("系统维护通知", ((TextView) info.findViewById(R.id.message_title)).getText().toString());
        assertEquals("6月2日凌晨2点至4点系统维护，期间部分功能暂停使用。", content.getText().toString());
    }

    @Test
    public void aMissingSystemMessageShowsAToast() throws Exception {
        // With no message_id extra, the error toast is already there right after setup, without
        // any wait.
        Robolectric.buildActivity(MessageInfoActivity.class).setup();
        assertEquals("获取消息内容异常,请稍后再试!", ShadowToast.getTextOfLatestToast());
        // The reset keeps the next wait from matching the first toast.
        ShadowToast.reset();
        Robolectric.buildActivity(MessageInfoActivity.class, new Intent().putExtra("message_id", "99")).setup();
        assertEquals("消息不存在", waitForToast());
    }

    /** Logs out and pulls the shown tab's list to refresh it. */
    private static void logOutAndRefresh(MessageActivity messages) {
        GlobalData.getInstance().deleteUser();
        ((RefreshListView) messages.findViewById(R.id.refreshListView)).onManualRefresh();
    }

    @Test
    public void aRefreshThatFindsNothingEmptiesTheLettersAndTheConsults() throws Exception {
        // Posts a letter from user 1 to user 2 straight to the server, so the receiver has one
        // letter without using the chat screen.
        post("immediatchat/sendRecord", "from_user_id", 1, "to_user_id", 2, "content", "周末一起去青城山");
        logIn("lisi", "654321");
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        list(messages, 3);
        // After logout the refresh finds nothing, and the list is expected to drop to just header
        // and footer.
        logOutAndRefresh(messages);
        list(messages, 2);

        logIn("lisi", "654321");
        messages.findViewById(R.id.radio1).performClick();
        list(messages, 3);
        logOutAndRefresh(messages);
        list(messages, 2);
    }

    @Test
    public void aFailedLoadMoreOfSystemMessagesAsksForThatPageAgain() throws Exception {
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        // Lets the first tab's startup requests finish, so the later in-flight check sees only the
        // retried page request.
        waitForRequests();
        messages.findViewById(R.id.radio2).performClick();
        list(messages, 4);
        MsgTab2Fragment tab = (MsgTab2Fragment) messages.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // Only the next request to this path fails. The first load-more therefore ends in an error
        // toast and the second one goes through.
        StubServer.failNext("/services/system/gainSystemMessageForList");
        tab.onLoadMore();
        waitForToast();
        tab.onLoadMore();
        Set<?> requests = requestsInFlight();
        // Iterating a synchronized set needs its lock held for the whole loop.
        synchronized (requests) { // the page_index of the request in flight
            CustomRequest request = (CustomRequest) requests.iterator().next();
            // A page_index of 1 shows that the retry asks for the page the failed call wanted
            // rather than moving past it.
            assertEquals(1, new JSONObject(new String(request.getBody(), "utf-8")).getJSONObject("data").getInt("page_index"));
        }
    }
}
