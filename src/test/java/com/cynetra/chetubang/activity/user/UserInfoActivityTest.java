/*
 * Edits the profile and checks, by logging in again, that the server stored exactly what was
 * saved. The nickname, sex and birthday change while the real name stays the same. The second test
 * saves an account whose signature is empty without touching it, and expects the signature to come
 * back empty.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserInfoActivityTest extends AppTestCase {

    @Test
    public void savedProfileIsWhatTheServerHolds() throws Exception {
        logIn("demo", "123456");
        UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
        assertEquals("张三", ((TextView) activity.findViewById(R.id.name_txt)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.male)).isChecked());
        ((TextView) activity.findViewById(R.id.nickname_txt)).setText("新昵称");
        activity.findViewById(R.id.female).performClick();
        activity.findViewById(R.id.birthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the year of the stored birthday.
        assertEquals(1985, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so 2 is March and the field then reads 1990-03-15.
        picker.updateDate(1990, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthday = (TextView) activity.findViewById(R.id.birthday_txt);
        waitFor(() -> "1990-03-15".equals(birthday.getText().toString()));
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(activity::isFinishing);

        // Logging in again reloads the user from the server, so these values are what the server
        // stored, not the screen's copy.
        logIn("demo", "123456");
        User user = GlobalData.getInstance().getUser();
        assertEquals("新昵称", user.getNickname());
        assertEquals("女", user.getSex());
        assertEquals("1990-03-15", user.getBirthday());
        assertEquals("张三", user.getRealname());
    }

    @Test
    public void anEmptySignatureStaysEmptyWhenSaved() throws Exception {
        logIn("lisi", "654321");
        UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(activity::isFinishing);
        logIn("lisi", "654321");
        // The signature must come back as an empty string, not as placeholder text, after a save
        // that left it untouched.
        assertEquals("", GlobalData.getInstance().getUser().getSign());
    }
}
