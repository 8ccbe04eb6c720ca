/*
 * Tests the merchant list, its map, and a merchant's detail, photo and call screens against the
 * stub server. Each screen is built from the intent the previous one started, taken with
 * waitForNextActivity. The merchant type is changed through the popup list under the type text
 * view. The map's markers are found by touch or read by reflection. The last two tests move the
 * saved location or make the nearby search fail, to check what the list shows when no certified
 * merchant is returned.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.util.JsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class BusinessActivityTest extends AppTestCase {

    @Test
    public void repairMerchantsListOnTheMapAndATappedOneOpensWithCallAndPhotos() throws Exception {
        locateInChengdu();
        BusinessActivity list = Robolectric.buildActivity(BusinessActivity.class, new Intent(BaseApplication.getInstance(),
                BusinessActivity.class).putExtra("businessType", 0).putExtra("title", "洗车美容")).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.refreshListView);
        // Counts include a header and a footer row, as the last test notes. So 3 is one wash
        // merchant, and 4 after the switch is two repair merchants.
        waitFor(() -> rows.getAdapter().getCount() == 3);

        list.findViewById(R.id.checkedTextView).performClick();
        // The type chooser is a popup window taken from the application's shadow; item 1 is the
        // repair type, whose label the text view then shows.
        ListView types = (ListView) shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        shadowOf(types).performItemClick(1);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("维修保养", ((TextView) list.findViewById(R.id.checkedTextView)).getText().toString());
        // With the header at row 0, row 2 is the second merchant, and its started intent carries
        // businessId 5.
        shadowOf(rows).performItemClick(2);
        assertEquals(5, waitForNextActivity(list).getIntExtra("businessId", 0));

        list.findViewById(R.id.map).performClick();
        MapPoiActivity map = Robolectric.buildActivity(MapPoiActivity.class, waitForNextActivity(list)).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // Child 0 of the map view is the popup, first placed over the first marker.
        View popup = mapView.getChildAt(0);
        assertEquals("红星路汽车维修服务站", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        // Two markers sit symmetric about the view's centre; the popup stands 42 px above the first.
        float x = mapView.getWidth() - (popup.getLeft() + popup.getRight()) / 2f;
        // Mirrors the first marker through the view centre. Example: for a view 800 high and a
        // popup bottom at 300, that marker is at 342, the mirrored one at 458, and the touch lands
        // at 450.
        float y = mapView.getHeight() - (popup.getBottom() + 42) - 8;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the second marker, which moves
        // the popup to that merchant.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        popup = mapView.getChildAt(0);
        assertEquals("文殊院快修救援", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        popup.performClick();

        BusinessInfoActivity info = Robolectric.buildActivity(BusinessInfoActivity.class, waitForNextActivity(map)).setup().get();
        // The title fills in once the merchant is loaded, so the test waits for the tapped
        // merchant's name.
        waitFor(() -> "文殊院快修救援".equals(((TextView) info.findViewById(R.id.title)).getText().toString()));
        info.findViewById(R.id.call).performClick();
        Intent dial = waitForNextActivity(info);
        // The call button opens the dialer with the merchant's number rather than placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-85550105", dial.getDataString());

        WebView page = (WebView) info.findViewById(R.id.customWebView);
        // Calling the WebViewClient's URL hook directly, as a tapped link in the page would, makes
        // the detail screen start the photo screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:7001/shop?type=appPage&page=photos");
        BusinessPhotoActivity photos = Robolectric.buildActivity(BusinessPhotoActivity.class, waitForNextActivity(info)).setup().get();
        final GridView grid = (GridView) photos.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Position 1 is passed as both position and id, and the viewer opens on that same index
        // over all the grid's photos.
        grid.performItemClick(null, 1, 1);
        ShowPhotosActivity show = Robolectric.buildActivity(ShowPhotosActivity.class, waitForNextActivity(photos)).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
        assertEquals(grid.getAdapter().getCount(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aWashPlaceOnTheMapTakesTheWashPin() throws Exception {
        BusinessBaidu place = new BusinessBaidu();
        place.setName("金牛洗车行");
        place.setLatitude(30.672);
        place.setLongitude(104.07);
        ArrayList<Object> objects = new ArrayList<Object>();
        objects.add(place);
        MapPoiActivity map = Robolectric.buildActivity(MapPoiActivity.class,
                new Intent().putExtra("businessType", 0).putExtra("objects", objects)).setup().get();
        Object overlay = ((MapView) map.findViewById(R.id.mapView)).getOverlays().get(0);
        // The pin drawable is read by reflection from the overlay's mItems list and the item's
        // mMarker field; the check compares the resource it was created from.
        Field items = ItemizedOverlay.class.getDeclaredField("mItems");
        Field marker = OverlayItem.class.getDeclaredField("mMarker");
        items.setAccessible(true);
        marker.setAccessible(true);
        Drawable pin = (Drawable) marker.get(((List<?>) items.get(overlay)).get(0));
        assertEquals(R.drawable.ico_marker_xi, shadowOf(pin).getCreatedFromResId());
    }

    @Test
    public void noCertifiedMerchantNearbyShowsTheEmptyToast() throws Exception {
        Location beijing = new Location();
        beijing.setLatitude(39.9087);
        beijing.setLongitude(116.3975);
        beijing.setProvince("北京市");
        // Saving a Beijing location in the default preferences puts the user where the stub server
        // has no certified merchant nearby.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("location", JsonUtils.toJson(beijing)).commit();
        BusinessActivity list = Robolectric.setupActivity(BusinessActivity.class);
        assertEquals("暂无商家信息", waitForToast());
        // Two rows are only the header and the footer, so no merchant is listed.
        assertEquals(2, ((ListView) list.findViewById(R.id.refreshListView)).getAdapter().getCount());
    }

    @Test
    public void anotherTypeDropsTheLastTypesMerchantsWhenTheCertifiedSearchFails() throws Exception {
        locateInChengdu();
        BusinessActivity list = Robolectric.setupActivity(BusinessActivity.class);
        final ListView rows = list(list, 3); // header, the wash merchant, footer
        // Only the next nearby search fails, so the switch to the repair type gets no certified
        // merchants. Two rows then shows the wash merchant was removed rather than kept.
        StubServer.failNext("/geosearch/v2/nearby");
        list.findViewById(R.id.checkedTextView).performClick();
        ListView types = (ListView) shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        shadowOf(types).performItemClick(1);
        waitForRequests();
        assertEquals(2, rows.getAdapter().getCount());
    }
}
