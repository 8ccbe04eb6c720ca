/*
 * Drives the parking list for a located user from its rows to the route screen and then to the map
 * screen, all in one test. It checks a row's title and distance, the coordinates handed to the
 * route screen, and the single marker the map shows.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ParkingAndRefuelingListActivityTest extends AppTestCase {

    @Test
    public void parkingListsNearestFirstOpensARowsRouteAndShowsTheMap() throws Exception {
        locateInChengdu();
        // The list reads its kind from the businessType extra, and the value is passed as is;
        // setup() runs the activity through to resumed.
        ParkingAndRefuelingListActivity list = Robolectric.buildActivity(ParkingAndRefuelingListActivity.class,
                new Intent(BaseApplication.getInstance(), ParkingAndRefuelingListActivity.class).putExtra("businessType", 12)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.refreshListView);
        // Rows come from the stub server after setup, so the test waits for all four before it
        // builds the view for position 2.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("春熙路停车场", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("1.3km", ((TextView) row.findViewById(R.id.distance)).getText().toString());

        // Clicking row 2 must start RouteActivity with that row's coordinates, compared within
        // 1e-9.
        shadowOf(rows).performItemClick(2);
        Intent route = waitForNextActivity(list);
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(30.656, route.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(104.079, route.getDoubleExtra("longitude", 0), 1e-9);

        // The right title button leaves the list for the map screen; the marker's title is read
        // from the MapView's single child view.
        list.findViewById(R.id.rightBtn).performClick();
        ParkingAndRefuelingActivity map = Robolectric.buildActivity(ParkingAndRefuelingActivity.class, waitForNextActivity(list)).setup().get();
        final MapView mapView = (MapView) map.findViewById(R.id.mapView);
        waitFor(() -> mapView.getChildCount() == 1);
        assertEquals("天府广场地下停车场", ((TextView) mapView.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
