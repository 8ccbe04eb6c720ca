package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.user.MessageActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;

import java.lang.reflect.Field;
import java.util.Set;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The three tabs of MessageActivity: letters, consults and system messages. */
public class MsgTabFragmentsTest extends AppTestCase {

    /** Waits for the shown tab's list to hold so many rows, with the header and the footer. */
    private static void rows(MessageActivity messages, int rows) throws Exception {
        waitFor(() -> ((ListView) messages.findViewById(R.id.refreshListView)).getCount() == rows);
    }

    /** Logs out and pulls the shown tab's list to refresh it. */
    private static void logOutAndRefresh(MessageActivity messages) {
        GlobalData.getInstance().deleteUser();
        ((RefreshListView) messages.findViewById(R.id.refreshListView)).onManualRefresh();
    }

    /** The page_index of the app's request in flight. */
    private static int pageAsked() throws Exception {
        Field queue = ApiClient.class.getDeclaredField("mRequestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(ApiClient.getInstance()));
        synchronized (requests) {
            CustomRequest request = (CustomRequest) requests.iterator().next();
            return new JSONObject(new String(request.getBody(), "utf-8")).getJSONObject("data").getInt("page_index");
        }
    }

    @Test
    public void aRefreshThatFindsNothingEmptiesTheLettersAndTheConsults() throws Exception {
        MainTab2FragmentTest.post("immediatchat/sendRecord", "from_user_id", 1, "to_user_id", 2, "content", "周末一起去青城山");
        logIn("lisi", "654321");
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        rows(messages, 3);
        logOutAndRefresh(messages);
        rows(messages, 2);

        logIn("lisi", "654321");
        messages.findViewById(R.id.radio1).performClick();
        rows(messages, 3);
        logOutAndRefresh(messages);
        rows(messages, 2);
    }

    @Test
    public void aFailedLoadMoreOfSystemMessagesAsksForThatPageAgain() throws Exception {
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        waitForRequests();
        messages.findViewById(R.id.radio2).performClick();
        rows(messages, 4);
        MsgTab2Fragment tab = (MsgTab2Fragment) messages.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        StubServer.failNext("/services/system/gainSystemMessageForList");
        tab.onLoadMore();
        waitForToast();
        tab.onLoadMore();
        assertEquals(1, pageAsked());
    }
}
