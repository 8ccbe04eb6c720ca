/*
 * Covers sending topics to 广场: a topic with a picture and a voice that appears first in the list
 * and is still shown from the cache by a new MainActivity, an empty topic that is refused, and a
 * failed load-more that is retried for the same page. Each screen in a chain is built from the
 * intent the previous one started, and picker results go back through receiveResult.
 */
package com.cynetra.chetubang.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.RecordAudioActivity;
import com.cynetra.chetubang.activity.StartActivity;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.fragment.MainTab2Fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

public class SendTopicActivityTest extends AppTestCase {

    /** Opens the 广场 tab and returns its list as it is before the server answers. */
    private static ListView openSquare(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // Stepping the looper one task at a time, instead of idling it, lets the list be read
        // before any posted answer is handled, which the cache check depends on.
        while (main.findViewById(R.id.refreshListView) == null) {
            shadowOf(main.getMainLooper()).runOneTask(); // the tab's fragment comes up; no answer of the server is handled yet
        }
        return (ListView) main.findViewById(R.id.refreshListView);
    }

    @Test
    public void topicWithPictureAndVoiceTopsTheSquareWhichIsKeptForTheNextRun() throws Exception {
        logIn("demo", "123456");
        locateInChengdu();
        // StartActivity is set up and its next intent is awaited, so its start-up has run before
        // MainActivity is built.
        waitForNextActivity(Robolectric.setupActivity(StartActivity.class));
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = run.get();
        ListView square = openSquare(main);
        waitFor(() -> square.getAdapter().getCount() == 3); // header, the seeded topic, footer

        main.findViewById(R.id.sendTopic).performClick();
        // sendTopic starts SendTopicActivity for a result; the request intent is kept so the
        // sender's result can later be returned to main.
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        SendTopicActivity sender = Robolectric.buildActivity(SendTopicActivity.class, send.intent).setup().get();
        ((EditText) sender.findViewById(R.id.content)).setText("新车提了");

        sender.findViewById(R.id.addImage).performClick();
        ShadowActivity.IntentForResult select = shadowOf(sender).getNextStartedActivityForResult();
        SelectImageActivity selector = Robolectric.buildActivity(SelectImageActivity.class, select.intent).setup().get();
        // The gallery's answer points at a PNG copied from the test resources into the selector's
        // cache directory.
        File picture = new File(selector.getCacheDir(), "picked.png");
        Files.copy(getClass().getResourceAsStream("/stubserver/pic.png"), picture.toPath());
        ShadowActivity.IntentForResult gallery = shadowOf(selector).getNextStartedActivityForResult();
        // The selector gets the gallery's answer as a file Uri, and the selector's own result is
        // then passed on to the sender.
        shadowOf(selector).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(sender).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        sender.findViewById(R.id.addVoice).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(sender).getNextStartedActivityForResult();
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, voice.intent).setup().get();
        // Recording reuses CommentActivityTest.recordVoice with a 2100 ms hold, and the recorder
        // screen's result then goes to the sender.
        CommentActivityTest.recordVoice(recorder.findViewById(R.id.voiceButton), 2100);
        shadowOf(sender).receiveResult(voice.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        sender.findViewById(R.id.rightBtn).performClick();
        // The sender finishes only after sending, so the test waits for that before passing its
        // result code back to main.
        waitFor(sender::isFinishing);
        shadowOf(main).receiveResult(send.intent, shadowOf(sender).getResultCode(), null);
        // After the result, the list grows to 4 rows with the new topic at item 1, just after the
        // header. Its picture is stored as .jpg even though a PNG was picked.
        waitFor(() -> square.getAdapter().getCount() == 4);
        Topic topic = (Topic) square.getAdapter().getItem(1);
        assertEquals("新车提了", topic.getContent());
        assertTrue(topic.getPicUrl().endsWith(".jpg"));
        assertTrue(topic.getVoiceUrl().endsWith(".amr"));

        // The first MainActivity is torn down completely; the next one must still show four rows
        // before the server answers.
        run.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cached = openSquare(next);
        assertEquals(4, cached.getAdapter().getCount()); // from the cache: the server has not answered yet
        assertEquals("新车提了", ((Topic) cached.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void emptyTopicIsNotSent() throws Exception {
        logIn("demo", "123456");
        // Whitespace counts as empty: two spaces get the same refusal as no text.
        SendTopicActivity sender = Robolectric.buildActivity(SendTopicActivity.class).setup().get();
        ((EditText) sender.findViewById(R.id.content)).setText("  ");
        sender.findViewById(R.id.rightBtn).performClick();
        assertEquals("不能发布空话题", waitForToast());
        assertFalse(sender.isFinishing());
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgain() throws Exception {
        // Twelve topics are posted straight to the stub server for user 1, making 13 with the
        // seeded one.
        for (int i = 0; i < 12; i++) {
            post("chat/speakMessage", "user_id", 1, "content", "话题" + i);
        }
        MainActivity main = startMain();
        openSquare(main);
        list(main, 14); // the first page: 12 of the 13 topics
        // The fragment is found by its tag 广场 so that onLoadMore can be called directly.
        MainTab2Fragment square = (MainTab2Fragment) main.getSupportFragmentManager().findFragmentByTag("广场");
        // Only the next topic request fails; its toast is awaited before the second onLoadMore.
        StubServer.failNext("/services/chat/gaintopic");
        square.onLoadMore();
        waitForToast();
        square.onLoadMore();
        // 15 rows are header, 13 topics and footer. Had the retry moved on to the page after the
        // failed one, the count would have stayed at 14.
        list(main, 15);
    }
}
