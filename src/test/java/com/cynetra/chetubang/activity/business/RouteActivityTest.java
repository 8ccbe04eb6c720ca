/*
 * Opens a merchant's details, taps its address, and builds the route screen from the intent that
 * tap starts, expecting exactly one route overlay on its map.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteActivityTest extends AppTestCase {

    @Test
    public void merchantsAddressOpensADrivingRouteToIt() throws Exception {
        locateInChengdu();
        final BusinessInfoActivity info = Robolectric.buildActivity(BusinessInfoActivity.class,
                new Intent(BaseApplication.getInstance(), BusinessInfoActivity.class).putExtra("businessId", 2)).setup().get();
        // The title is filled only once the details arrive, so a non-empty title marks merchant 2
        // as loaded before its address is tapped.
        waitFor(() -> ((TextView) info.findViewById(R.id.title)).length() > 0);
        info.findViewById(R.id.address_tv).performClick();
        Intent intent = waitForNextActivity(info);
        // The tap passes the merchant's coordinates as extras; merchant 2 sits at latitude 30.6545
        // in the stub data.
        assertEquals(30.6545, intent.getDoubleExtra("latitude", 0), 1e-9);

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        MapView mapView = (MapView) route.findViewById(R.id.mapView);
        // The driving route must be the map's only overlay.
        assertEquals(1, mapView.getOverlays().size());
        assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
    }
}
