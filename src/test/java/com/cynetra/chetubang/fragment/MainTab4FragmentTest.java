package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.MainActivityTest;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTab4FragmentTest extends AppTestCase {

    @Test
    public void logOutRemovesTheUserAndShowsTheOfflinePart() throws Exception {
        logIn("demo", "123456");
        GlobalData.getInstance().setMember_level("VIP金卡会员");
        final MainActivity activity = MainActivityTest.startMain();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        waitFor(() -> activity.findViewById(R.id.online_layout_ref).isShown());
        final View offline = activity.findViewById(R.id.offline_layout_ref);
        final LinearLayout cards = (LinearLayout) activity.findViewById(R.id.mycard_item);
        assertEquals(1, cards.getChildCount());

        activity.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> offline.isShown());
        assertNull(GlobalData.getInstance().getUser());
        assertEquals("我的车途邦", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitFor(() -> cards.getChildCount() == 0);

        // 退出后打开卡包不会用保存的账号重新登录
        activity.findViewById(R.id.history).performClick();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(GlobalData.getInstance().getUser());
    }
}
