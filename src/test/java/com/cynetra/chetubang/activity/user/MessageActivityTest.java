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
import com.cynetra.chetubang.entity.Consult;
import com.cynetra.chetubang.entity.Letter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends AppTestCase {

    /** Unlike AppTestCase.list, looks the list up while waiting: each tab puts in a list of its own. */
    private static ListView list(MessageActivity messages, int rows) throws Exception {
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
        waitFor(() -> ((ListView) letter.findViewById(R.id.refreshListView)).getCount() == 3);

        logIn("lisi", "654321");
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        ListView letters = list(messages, 3);
        assertEquals("老司机：周末一起去青城山", ((Letter) letters.getItemAtPosition(1)).getNick_name() + "："
                + ((Letter) letters.getItemAtPosition(1)).getContent());
        shadowOf(letters).performItemClick(1);
        Intent chat = waitForNextActivity(messages);
        assertEquals(1, chat.getIntExtra("toUserId", 0));
        assertEquals("老司机", chat.getStringExtra("title"));

        messages.findViewById(R.id.radio1).performClick();
        ListView consults = list(messages, 3);
        assertEquals("锦里洗车美容中心", ((Consult) consults.getItemAtPosition(1)).getBusinessName());
        shadowOf(consults).performItemClick(1);
        assertEquals(ConsultActivity.class.getName(), waitForNextActivity(messages).getComponent().getClassName());

        messages.findViewById(R.id.radio2).performClick();
        shadowOf(list(messages, 4)).performItemClick(1);
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, waitForNextActivity(messages)).setup().get();
        TextView content = info.findViewById(R.id.message_content);
        waitFor(() -> content.length() > 0);
        assertEquals("系统维护通知", ((TextView) info.findViewById(R.id.message_title)).getText().toString());
        assertEquals("6月2日凌晨2点至4点系统维护，期间部分功能暂停使用。", content.getText().toString());
    }

    @Test
    public void aMissingSystemMessageShowsAToast() throws Exception {
        Robolectric.buildActivity(MessageInfoActivity.class).setup();
        assertEquals("获取消息内容异常,请稍后再试!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Robolectric.buildActivity(MessageInfoActivity.class, new Intent().putExtra("message_id", "99")).setup();
        assertEquals("消息不存在", waitForToast());
    }
}
