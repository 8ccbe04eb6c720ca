package com.cynetra.chetubang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.StartActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.util.JsonUtils;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs in-process, the app's singletons start fresh
 * for each test's application, and Volley's answers are waited for by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startServerAndResetSingletons() throws Exception {
        // The server keeps running across tests, but reset clears its state for each one.
        StubServer.start();
        StubServer.reset();
        // Clearing mInstance makes the next getInstance build a client bound to this test's
        // application.
        reset(ApiClient.class);
        reset(GlobalData.class);
    }

    /** Cancels the requests the test left in flight, so that a late answer can't reach the next test. */
    @After
    public void cancelPendingRequests() throws Exception {
        RequestQueue queue = requestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    /** The app's requests in flight; lock the set to read it. */
    protected static Set<?> requestsInFlight() throws Exception {
        // Volley's private set, read by reflection; the field name must match Volley's.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        return (Set<?>) current.get(requestQueue());
    }

    /** Waits until the app's requests in flight have all been answered. */
    protected static void waitForRequests() throws Exception {
        final Set<?> requests = requestsInFlight();
        waitFor(() -> {
            // Volley guards this set with its own monitor while its network threads change it.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    private static RequestQueue requestQueue() throws Exception {
        Field instance = ApiClient.class.getDeclaredField("mInstance");
        Field queue = ApiClient.class.getDeclaredField("mRequestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        Object client = instance.get(null);
        // null until the app first uses ApiClient, in which case nothing is in flight.
        return client == null ? null : (RequestQueue) queue.get(client);
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moving the looper clock 50 ms also runs delayed posts; the real sleep gives Volley's
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns the intent it started. */
    protected static Intent waitForNextActivity(final Activity activity) throws Exception {
        // peek leaves the intent in place; get then takes it off, so the next wait sees only later
        // starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sets up the screen the activity has started. */
    protected static <T extends Activity> T next(Activity activity, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, waitForNextActivity(activity)).setup().get();
    }

    /** Starts the app as the host does (the start screen reports "online"), then opens the main screen. */
    protected static MainActivity startMain() throws Exception {
        // Runs the start screen until it starts another one, then opens MainActivity directly,
        // whatever was asked for.
        waitForNextActivity(Robolectric.setupActivity(StartActivity.class));
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Waits for the activity's list to hold so many rows, with the header and the footer, and returns it. */
    protected static ListView list(Activity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.refreshListView);
        // The count includes the header and the footer: three data rows means rows = 5.
        waitFor(() -> list.getCount() == rows);
        return list;
    }

    /** Waits for a toast and returns its text. */
    protected static String waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves a place in Chengdu under "location", as LocationActivity does. */
    protected static void locateInChengdu() {
        Location location = new Location();
        location.setLatitude(30.6574);
        location.setLongitude(104.0659);
        location.setProvince("四川省");
        location.setCity("成都市");
        location.setDistrict("青羊区");
        location.setStreet("人民南路一段");
        location.setAddrstr("四川省成都市青羊区人民南路一段");
        // commit writes synchronously, so the value is there for the next step.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("location", JsonUtils.toJson(location)).commit();
    }

    /** Sends a request to the server as the app would, given the data's keys and values in turn; returns the answer. */
    protected static String post(String service, Object... keysAndValues) throws Exception {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Goes straight to the local server on port 7001, past the app's queue and URL rewriting.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:7001/services/" + service).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(JsonUtils.getParams(data).getBytes("utf-8"));
        return new String(connection.getInputStream().readAllBytes(), "utf-8");
    }

    /** Logs in at the server and stores the user and the account, as the login dialog does. */
    protected static void logIn(String account, String password) throws Exception {
        String body = post("mobile/login", "account", account, "password", password);
        // The "data" field of the login answer is stored as the user.
        GlobalData.getInstance().saveUser(new JSONObject(body).getString("data"));
        GlobalData.getInstance().saveUsernameAndPassword(true, account, password);
    }
}
