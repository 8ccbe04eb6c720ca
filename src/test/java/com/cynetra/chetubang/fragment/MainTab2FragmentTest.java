package com.cynetra.chetubang.fragment;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.util.JsonUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.Test;

import stubserver.StubServer;

public class MainTab2FragmentTest extends AppTestCase {

    /** Sends a request to the server as the app would, given the data's keys and values in turn. */
    static void post(String service, Object... keysAndValues) throws Exception {
        HashMap<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:7001/services/" + service).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(JsonUtils.getParams(data).getBytes("utf-8"));
        connection.getInputStream().readAllBytes();
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgain() throws Exception {
        for (int i = 0; i < 12; i++) {
            post("chat/speakMessage", "user_id", 1, "content", "话题" + i);
        }
        MainActivity main = MainTab3FragmentTest.openTab(2);
        list(main, 14); // the first page: 12 of the 13 topics
        MainTab2Fragment square = (MainTab2Fragment) main.getSupportFragmentManager().findFragmentByTag("广场");
        StubServer.failNext("/services/chat/gaintopic");
        square.onLoadMore();
        waitForToast();
        square.onLoadMore();
        list(main, 15);
    }
}
