/*
 * Tests the traffic-violation query form and its results screen. The query field holds the form
 * that fillForm or a test builds, and the other helpers act on it. pickChengdu runs
 * AddressActivity by hand and feeds its result back. query() taps submit and builds the details
 * screen from the intent that was started. The last test shows the details screen closes itself
 * with a toast when numbers are missing or nothing is found.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.AddressActivity;
import com.cynetra.chetubang.entity.Car;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViolationQueryActivityTest extends AppTestCase {

    /**
     * Shared by the helpers, so fillForm or the test must set it before pickChengdu or query()
     * runs.
     */
    private ViolationQueryActivity query;

    /** Opens the form, picks 四川 / 成都 and the first vehicle type, and types the plate. */
    private void fillForm(String plate) throws Exception {
        query = Robolectric.buildActivity(ViolationQueryActivity.class).setup().get();
        pickChengdu();
        query.findViewById(R.id.vehicle_type_layout).performClick();
        // The vehicle types appear in a DialogFragment tagged dialog, so the test waits for it to
        // be added before reading its list.
        waitFor(() -> query.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) query.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView types = (ListView) dialog.getView().findViewById(R.id.listview);
        // Rows exist only once the types are loaded. Item 0 is the type whose label the first test
        // reads back and whose id the second test expects.
        waitFor(() -> types.getChildCount() > 0);
        shadowOf(types).performItemClick(0);
        ((EditText) query.findViewById(R.id.license_plate)).setText(plate);
    }

    /** Waits for the options, then picks 四川 / 成都 in AddressActivity. */
    private void pickChengdu() throws Exception {
        // Waits for the latest dialog, shown while the form loads its options, to close before the
        // address row is tapped.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        query.findViewById(R.id.address_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(query).getNextStartedActivityForResult();
        // Clearing the started intents stops query() from later picking up the address intent
        // instead of the details one.
        shadowOf(query).clearNextStartedActivities();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick.intent).setup().get();
        ListView list = (ListView) address.findViewById(R.id.listView);
        // The first click picks the first province; the second picks the first entry of the list
        // shown next, which gives the address text the first test checks.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        // receiveResult delivers AddressActivity's result intent to the form as if the address
        // screen had returned.
        shadowOf(query).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
    }

    private ViolationDetailsActivity query() {
        query.findViewById(R.id.rightBtn).performClick();
        return Robolectric.buildActivity(ViolationDetailsActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cityAndTypeQueryListsTheCarsViolations() throws Exception {
        fillForm("川A12345");
        EditText frame = (EditText) query.findViewById(R.id.vehicle_frame_number);
        assertEquals("四川成都", ((TextView) query.findViewById(R.id.address_txt)).getText().toString());
        assertEquals("请输入车架号后6位!", frame.getHint().toString());
        assertEquals("小型汽车", ((TextView) query.findViewById(R.id.vehicle_type_txt)).getText().toString());
        frame.setText("123456");
        ((EditText) query.findViewById(R.id.engine_number)).setText("654321");
        ViolationDetailsActivity details = query();
        ListView list = (ListView) details.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCarPassedInIsQueriedWithItsTypeId() throws Exception {
        Car car = new Car();
        car.setLicense_plate("川A12345");
        // CarAddOrEditActivity sends the type's label rather than its id.
        car.setVehicle_type("小型汽车"); // a saved car keeps the type's label, as CarAddOrEditActivity sends it
        query = Robolectric.buildActivity(ViolationQueryActivity.class, new Intent().putExtra("car", car)).setup().get();
        pickChengdu();
        // The car came in with the type's label, yet the car sent to the details screen carries
        // the id 02, so the form maps the label to its id.
        assertEquals("02", ((Car) query().getIntent().getSerializableExtra("car")).getVehicle_type());
    }

    @Test
    public void missingNumbersEmptyResultsAndEmptyFieldsStopTheQuery() throws Exception {
        // The form gets no frame or engine number, so the details screen raises the toast and
        // closes itself.
        fillForm("川A99999");
        ViolationDetailsActivity details = query();
        assertEquals("请输入车架号后6位", waitForToast());
        assertTrue(details.isFinishing());

        // Reset so the next toast read is the new result's, not the missing-number one.
        ShadowToast.reset();
        ((EditText) query.findViewById(R.id.vehicle_frame_number)).setText("123456");
        ((EditText) query.findViewById(R.id.engine_number)).setText("654321");
        details = query();
        assertEquals("暂未查询到该车的违章信息!", waitForToast());
        assertTrue(details.isFinishing());

        // An empty plate is caught on the form itself: no screen starts and the field shows an
        // error.
        EditText plate = (EditText) query.findViewById(R.id.license_plate);
        plate.setText("");
        query.findViewById(R.id.rightBtn).performClick();
        assertNull(shadowOf(query).getNextStartedActivity());
        assertEquals("不能为空", plate.getError().toString());
    }
}
