/*
 * Exercises comments on a topic: a typed comment, voice replies to an earlier comment, and the
 * cases where a recording or a guest's comment is not sent. Each test opens topic 1 through
 * openTopic1, waits for the seeded list, then drives the keyboard input or the voice button.
 * recordVoice is also used by SendTopicActivityTest, which records on another screen the same way.
 */
package com.cynetra.chetubang.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.Comment;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.util.JsonUtils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.mivolix.voicebutton.media.RecordManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends AppTestCase {

    /**
     * Holds the voice button for a little over two seconds of wall-clock time (VoiceButton drops
     * shorter recordings). Robolectric's MediaRecorder writes no file, so the test puts what the
     * microphone would have recorded at the recorder's output path.
     */
    static void recordVoice(View button, long millis) throws Exception {
        // Recording needs mounted external storage; with it unmounted, the third test gets 录音失败
        // instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // RecordManager keeps its MediaRecorder in a private field named recorder, read by
        // reflection for its output path. The DOWN event has to come first so that the recorder
        // has a path set.
        Field recorder = RecordManager.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String path = shadowOf((MediaRecorder) recorder.get(RecordManager.getInstance())).getOutputPath();
        // The bytes begin with the AMR header line, so the uploaded file starts like an .amr
        // recording; the digits just give it a body.
        Files.write(Paths.get(path), "#!AMR\n0123456789".getBytes("ISO-8859-1"));
        // The hold is timed on the wall clock. With millis 0 the button is released at once, which
        // the second test expects to give 时间太短.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Builds the comment screen for topic 1 with only its id and content, parsed from JSON; the
     * circle passed along has group id -1.
     */
    private CommentActivity openTopic1() {
        Circle square = new Circle();
        square.setGroupId(-1);
        Intent intent = new Intent().putExtra("circle", square)
                .putExtra("topic", JsonUtils.fromJson("{\"topicId\":1,\"content\":\"周末去青城山自驾，有一起的吗？\"}", Topic.class));
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    @Test
    public void textCommentAndVoiceReplyToACommentAreListed() throws Exception {
        logIn("demo", "123456");
        locateInChengdu();
        CommentActivity activity = openTopic1();
        ListView list = (ListView) activity.findViewById(R.id.refreshListView);
        waitFor(() -> list.getAdapter().getCount() == 4); // header, the topic, the seeded comment, footer

        ((EditText) activity.findViewById(R.id.linearLayout_keyboard).findViewById(R.id.content)).setText("我也去");
        // The comment is posted; the list grows from 4 to 5 rows, and the new comment sits at
        // position 3, after the seeded comment and before the footer.
        activity.findViewById(R.id.send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("我也去", ((Comment) list.getAdapter().getItem(3)).getContent());

        shadowOf(list).performItemClick(2); // the seeded comment by 老司机
        // Clicking a comment turns the input into a reply, labelled 回复 followed by the author's
        // name.
        assertEquals("回复老司机", ((TextView) activity.findViewById(R.id.reply)).getText().toString());
        ((ToggleButton) activity.findViewById(R.id.toggleButton)).setChecked(true);
        // With the toggle on, input is by voice; a 2100 ms hold keeps the recording, and its
        // stored length is at least 2 seconds.
        recordVoice(activity.findViewById(R.id.voiceButton), 2100);
        waitFor(() -> list.getAdapter().getCount() == 6);
        Comment voice = (Comment) list.getAdapter().getItem(4);
        // Nothing was typed, so the voice reply's content is just the reply label followed by a
        // colon.
        assertEquals("回复老司机：", voice.getContent());
        assertTrue(voice.getVoiceLength() >= 2);
        assertTrue(voice.getVoiceUrl().endsWith(".amr"));

        // A second recording checks that the reply target is still set after the first voice reply
        // was sent.
        recordVoice(activity.findViewById(R.id.voiceButton), 2100);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("回复老司机：", ((Comment) list.getAdapter().getItem(5)).getContent());
    }

    @Test
    public void shortRecordingIsDroppedAndAGuestsCommentIsRefused() throws Exception {
        locateInChengdu();
        CommentActivity activity = openTopic1();
        ListView list = (ListView) activity.findViewById(R.id.refreshListView);
        waitFor(() -> list.getAdapter().getCount() == 4);
        ((ToggleButton) activity.findViewById(R.id.toggleButton)).setChecked(true);
        // A zero-millisecond hold is dropped with a toast instead of being sent.
        recordVoice(activity.findViewById(R.id.voiceButton), 0);
        assertEquals("时间太短", waitForToast());

        // The reset makes the next waitForToast see only the toast from the send.
        ShadowToast.reset();
        ((ToggleButton) activity.findViewById(R.id.toggleButton)).setChecked(false);
        ((EditText) activity.findViewById(R.id.linearLayout_keyboard).findViewById(R.id.content)).setText("我也去");
        activity.findViewById(R.id.send).performClick();
        // No logIn was made, so the typed comment is refused and the list keeps its four rows.
        assertEquals("请先登录", waitForToast());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aCancelledGestureOrARecordingWithoutStorageIsNotSent() throws Exception {
        locateInChengdu();
        View button = openTopic1().findViewById(R.id.voiceButton);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // CANCEL after DOWN abandons the recording, and the toast shows at once.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals("取消录音", ShadowToast.getTextOfLatestToast());

        // With storage unmounted, even a full press and release fails to record.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
    }
}
