/*
 * Drives the app from its start screen to the main screen under Robolectric, following each
 * activity the current one launches and saving a PNG of every screen it passes under
 * target/screens. The base class's setup runs before start(). The loop clicks any view with id
 * start to move past guide screens.
 */
package com.cynetra.chetubang;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;

import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would (README: the start command): the server stand-in, then
 * StartActivity, through the first-run guide to MainActivity, saving a screenshot of each screen
 * it passes under target/screens/. Not named *Test, so the normal test run skips it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestCase {

    @Test
    public void start() throws Exception {
        // setupActivity takes the first screen through create, start and resume.
        Activity activity = Robolectric.setupActivity(StartActivity.class);
        screenshot(activity);
        while (!(activity instanceof MainActivity)) {
            Intent next = waitForNextActivity(activity);
            // Builds the launched class by name from the intent's component and passes the intent
            // along, so its extras reach the new screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The condition holds at once, so this only idles the main looper for one 50 ms step,
            // letting posted work run before the screenshot.
            waitFor(() -> true);
            screenshot(activity);
            // A screen without a start view has to launch the next one itself; otherwise the wait
            // above fails after ten seconds.
            View start = activity.findViewById(R.id.start);
            if (start != null) {
                start.performClick();
            }
        }
        // Reaching the main screen ends the loop, and that screen must hold five tabs.
        assertEquals(5, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named after the activity's simple name, so a class visited twice overwrites its earlier
        // image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> target/screens/" + activity.getClass().getSimpleName() + ".png");
    }
}
