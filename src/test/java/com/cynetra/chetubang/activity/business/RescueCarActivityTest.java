/*
 * Covers the rescue flow: picking a car from the rescue car list, filling brand, insurer and plate
 * for another car, and the rescue screen that lists phone numbers for that car above nearby
 * merchants. Each screen is built from the intent the previous one started. Picker results are
 * handed back with receiveResult, because Robolectric does not run the activity stack itself.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.RescuePhone;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class RescueCarActivityTest extends AppTestCase {

    @Test
    public void anotherCarGetsItsBrandInsurerAndTrafficPhonesAndTheRescueMerchants() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        RescueCarActivity cars = Robolectric.setupActivity(RescueCarActivity.class);
        final ListView carRows = (ListView) cars.findViewById(R.id.refreshListView);
        // Four rows are listed: position 2 leads to the other-car screen, and position 1 is the
        // user's own car, as the second test shows.
        waitFor(() -> carRows.getAdapter().getCount() == 4);
        shadowOf(carRows).performItemClick(2);
        final RescueOtherCarActivity other = Robolectric.buildActivity(RescueOtherCarActivity.class, waitForNextActivity(cars)).setup().get();

        other.findViewById(R.id.brand).performClick();
        Intent brandIntent = waitForNextActivity(other);
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, brandIntent).setup().get();
        // Picking brand row 1 only sets the picker's result; it reaches the other-car screen
        // through the receiveResult call on the next line.
        shadowOf((ListView) brand.findViewById(R.id.listView)).performItemClick(1);
        shadowOf(other).receiveResult(brandIntent, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
        other.findViewById(R.id.insurance).performClick();
        // The insurer picker is a DialogFragment found by its tag, and its list loads after it
        // opens, so the test waits for the fragment and then for more than three rows before
        // picking position 2.
        waitFor(() -> other.getSupportFragmentManager().findFragmentByTag("carInsuranceDialog") != null);
        DialogFragment dialog = (DialogFragment) other.getSupportFragmentManager().findFragmentByTag("carInsuranceDialog");
        final ListView insurers = (ListView) dialog.getView().findViewById(R.id.refreshListView);
        waitFor(() -> insurers.getAdapter().getCount() > 3);
        // The click goes through the dialog list's own item listener, with a view built for
        // position 2 and an id of 0.
        insurers.performItemClick(insurers.getAdapter().getView(2, null, insurers), 2, 0);
        assertEquals("丰田", ((TextView) other.findViewById(R.id.brand)).getText().toString());
        assertEquals("中国平安财产保险", ((TextView) other.findViewById(R.id.insurance)).getText().toString());
        ((EditText) other.findViewById(R.id.carNum)).setText("川B54321");
        // With brand, insurer and a full plate set, the right button starts the rescue screen for
        // this car.
        other.findViewById(R.id.rightBtn).performClick();

        RescueBusinessActivity rescue = Robolectric.buildActivity(RescueBusinessActivity.class, waitForNextActivity(other)).setup().get();
        final ListView rows = (ListView) rescue.findViewById(R.id.refreshListView);
        // Row 1 is a RescuePhone whose three numbers are filled after the row appears, so the test
        // waits on the item's fields rather than on the row count.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        final RescuePhone asked = (RescuePhone) rows.getAdapter().getItem(1);
        waitFor(() -> asked.getBrandPhone() != null && asked.getSafePhone() != null && asked.getTrafficPhone() != null);
        View phones = rows.getAdapter().getView(1, null, rows);
        assertEquals("需救援车辆：川B54321", ((TextView) phones.findViewById(R.id.carNum)).getText().toString());
        assertEquals("400-800-1002", ((TextView) phones.findViewById(R.id.brandPhone)).getText().toString());
        assertEquals("122", ((TextView) phones.findViewById(R.id.trafficPhone)).getText().toString());
        // Tapping the insurer's number dials it, so the started intent carries a tel: URI.
        phones.findViewById(R.id.safePhone).performClick();
        assertEquals("tel:95511", waitForNextActivity(rescue).getDataString());
        // Row 2 is a merchant; clicking it opens its details with its businessId, which is 5 in
        // the stub data.
        shadowOf(rows).performItemClick(2);
        assertEquals(5, waitForNextActivity(rescue).getIntExtra("businessId", 0));
    }

    @Test
    public void myCarRowOpensRescueForThatCar() throws Exception {
        logIn("demo", "123456");
        RescueCarActivity cars = Robolectric.setupActivity(RescueCarActivity.class);
        final ListView rows = (ListView) cars.findViewById(R.id.refreshListView);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        shadowOf(rows).performItemClick(1);
        // The intent carries the Car as a serializable extra, and its plate must be the own car's.
        assertEquals("川A12345", ((Car) waitForNextActivity(cars).getSerializableExtra("car")).getLicense_plate());
    }

    @Test
    public void thePhonesRowStaysFirstWhenTheMerchantSearchFails() throws Exception {
        locateInChengdu();
        // Only the next nearby search fails. The list then holds 3 rows with the phones row still
        // at position 1, so no merchant rows are added.
        StubServer.failNext("/geosearch/v2/nearby");
        RescueBusinessActivity rescue = Robolectric.setupActivity(RescueBusinessActivity.class);
        // The failed answer must be handled before the rows are counted.
        waitForRequests();
        ListView rows = (ListView) rescue.findViewById(R.id.refreshListView);
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(1) instanceof RescuePhone);
    }
}
