/*
 * Manages the user's cars in one long test: adding a car through its pickers and plate checks,
 * making an edited car the default, and deleting cars until none remain. The list screen is held
 * in an ActivityController, so open pauses and stops it while an edit screen is up, and save
 * restarts and resumes it. plates() turns the list into a string such as "川A12345* 川A67890" for
 * the waits to compare.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.entity.Car;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarManagerActivityTest extends AppTestCase {

    /**
     * Set by the test before any helper runs; open, save and delete all go through it.
     */
    private ActivityController<CarManagerActivity> manager;
    /**
     * The list view inside manager, read by plates, open and delete.
     */
    private ListView cars;

    /** The plates listed, "*" after the default car's. */
    private String plates() {
        // Trimming the built string gives "" for no rows or no adapter; two cars with the second
        // one default give "川A12345 川A67890*".
        String plates = "";
        for (int i = 0; cars.getAdapter() != null && i < cars.getCount(); i++) {
            Car car = (Car) cars.getItemAtPosition(i);
            // isdefault is compared as the string "1"; any other value, null included, counts as
            // not default.
            plates += car.getLicense_plate() + ("1".equals(car.getIsdefault()) ? "* " : " ");
        }
        return plates.trim();
    }

    /** Opens a car of the list, or 添加车辆 for position -1. */
    private CarAddOrEditActivity open(int position) throws Exception {
        if (position < 0) {
            manager.get().findViewById(R.id.rightBtn).performClick();
        } else {
            shadowOf(cars).performItemClick(position);
        }
        // Either click starts the edit screen, which is built from the started intent. The list is
        // then paused and stopped, as it would be behind another activity.
        CarAddOrEditActivity car = Robolectric.buildActivity(CarAddOrEditActivity.class, waitForNextActivity(manager.get())).setup().get();
        manager.pause().stop();
        return car;
    }

    private void delete(int position) {
        // The long-click listener is called directly with the child at that position; the positive
        // button of the resulting dialog confirms the delete.
        cars.getOnItemLongClickListener().onItemLongClick(cars, cars.getChildAt(position), position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the car; back on the list, waits for the plates. */
    private void save(CarAddOrEditActivity car, String plates) throws Exception {
        car.findViewById(R.id.rightBtn).performClick();
        waitFor(car::isFinishing);
        // Restarting and resuming the list lets it show the change. The wait compares the whole
        // plate string, so order and the default star both count.
        manager.restart().resume();
        waitFor(() -> plates().equals(plates));
    }

    private static ListView dialogList(CarAddOrEditActivity car, String tag, int id) throws Exception {
        // The pickers are DialogFragments added under a tag after the click, so the test waits for
        // the tag before reading the list from the dialog.
        waitFor(() -> car.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) car.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void addEditMakeDefaultAndDeleteCars() throws Exception {
        logIn("demo", "123456");
        manager = Robolectric.buildActivity(CarManagerActivity.class).setup();
        cars = manager.get().findViewById(R.id.listview);
        // The seeded user starts with one car, marked default.
        waitFor(() -> plates().equals("川A12345*"));
        CarAddOrEditActivity add = open(-1);
        add.findViewById(R.id.rightBtn).performClick();
        // Saving with an empty plate sets an error on the plate field instead of showing a toast.
        assertEquals("不能为空", ((EditText) add.findViewById(R.id.license_plate)).getError().toString());
        add.findViewById(R.id.car_brand_layout).performClick();
        Intent toBrand = waitForNextActivity(add);
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, toBrand).setup().get();
        shadowOf((ListView) brand.findViewById(R.id.listView)).performItemClick(2);
        shadowOf(add).receiveResult(toBrand, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
        waitForRequests(); // the vehicle types arrive
        add.findViewById(R.id.vehicle_type_layout).performClick();
        // The vehicle type picker is tagged "dialog", and its first type is picked.
        shadowOf(dialogList(add, "dialog", R.id.listview)).performItemClick(0);
        add.findViewById(R.id.car_insurance_layout).performClick();
        ListView insurers = dialogList(add, "carInsuranceDialog", R.id.refreshListView);
        // Insurers load into the dialog's list after it opens, and picking position 2 needs at
        // least three rows.
        waitFor(() -> insurers.getCount() > 2);
        shadowOf(insurers).performItemClick(2);
        assertEquals("本田 小型汽车 中国平安财产保险", ((TextView) add.findViewById(R.id.brand)).getText() + " "
                + ((TextView) add.findViewById(R.id.vehicle_type_txt)).getText() + " " + ((TextView) add.findViewById(R.id.insurance)).getText());
        ((EditText) add.findViewById(R.id.license_plate)).setText("川A6789");
        add.findViewById(R.id.rightBtn).performClick();
        // 川A6789 is 6 characters, one short of the 7-to-10 rule.
        assertEquals("车牌号必须为7位到10位", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.license_plate)).setText("川A67890");
        // At 7 characters the save goes through, and the new car is listed second without the
        // star.
        save(add, "川A12345* 川A67890");

        CarAddOrEditActivity edit = open(1);
        // Opening an existing car titles the screen 编辑车辆.
        assertEquals("编辑车辆", edit.getTitle().toString());
        ((CheckBox) edit.findViewById(R.id.isdefault)).setChecked(true);
        // Checking default on the second car moves the star, so the first car loses it.
        save(edit, "川A12345 川A67890*");

        // Deleting position 0 removes 川A12345, leaving 川A67890 as the default; a second delete
        // empties the list.
        delete(0);
        waitFor(() -> plates().equals("川A67890*"));
        delete(0);
        // plates() gives an empty string once no rows are left.
        waitFor(() -> plates().isEmpty());
    }
}
