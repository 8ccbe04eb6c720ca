/*
 * Tests the private chat screen with user 2. Text and voice letters appear in the list after
 * sending, while blank text, a too-short voice clip and a logged-out sender send nothing. The
 * @Before method places the device in Chengdu, marks external storage as mounted for voice
 * recording and opens the chat. Tests that log in call it again, so the screen is rebuilt under
 * the logged-in user.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Letter;

import java.io.FileOutputStream;

import me.mivolix.voicebutton.media.RecordManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LetterActivityTest extends AppTestCase {

    private LetterActivity letter;

    @Before
    public void chatWithLisi() {
        locateInChengdu();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        letter = Robolectric.buildActivity(LetterActivity.class, new Intent().putExtra("toUserId", 2).putExtra("title", "蓉城车友")).setup().get();
    }

    /** The letters shown, oldest first. */
    private String shown() {
        ListView list = letter.findViewById(R.id.refreshListView);
        String shown = "";
        // Positions 0 and count-1 are the header and footer, so only the rows between them are
        // letters. For example, with two letters the count is 4 and i runs from 1 to 2.
        for (int i = 1; i < list.getCount() - 1; i++) {
            shown += ((Letter) list.getItemAtPosition(i)).getContent() + " ";
        }
        return shown.trim();
    }

    private void send(String text) {
        ((EditText) letter.findViewById(R.id.content)).setText(text);
        letter.findViewById(R.id.send).performClick();
    }

    /** Holds the voice button so long by the wall clock (the button measures it so), then lets go. */
    private void holdVoiceButton(long millis) throws Exception {
        View button = letter.findViewById(R.id.voiceButton);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Robolectric's recorder writes nothing: the test writes what the microphone would have.
        MediaRecorder recorder = ReflectionHelpers.getField(RecordManager.getInstance(), "recorder");
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            // Starts with the AMR file header so the written file has the form of a recording.
            out.write("#!AMR\n voice".getBytes("ISO-8859-1"));
        }
        long pressed = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - pressed >= millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void textAndVoiceLettersShowInTheChat() throws Exception {
        logIn("demo", "123456");
        chatWithLisi();
        assertEquals("蓉城车友", letter.getTitle().toString());
        send("你好");
        waitFor(() -> shown().equals("你好"));
        letter.findViewById(R.id.toggleButton).performClick();
        holdVoiceButton(2000);
        // A two-second hold shows as a voice letter with a one-digit seconds count. The pattern
        // accepts any digit, since the measured length can land on either side of 2.
        waitFor(() -> shown().matches("你好 \\[语音\\d秒]"));
    }

    @Test
    public void emptyTextOrAShortVoiceSendsNothingAndRefusalsShowAsToasts() throws Exception {
        // Runs before logIn, on the activity that @Before built while nobody was logged in.
        send("你好"); // not logged in
        assertEquals("请先登录", waitForToast());

        logIn("demo", "123456");
        chatWithLisi();
        // Clears earlier dialogs so the null check below sees only what these two sends opened.
        ShadowDialog.reset();
        send("  ");
        holdVoiceButton(0);
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no "发送中..."
    }
}
