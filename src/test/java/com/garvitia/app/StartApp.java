/*
 * Launches the app from a launcher intent under Robolectric with native graphics, against the
 * local test server. It opens each activity that the app starts, in turn, until none follows
 * within a few seconds. It then prints the last screen's class and texts and saves a drawing of it
 * as a PNG.
 */
package com.garvitia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): launches the app as a user does, follows the screens it opens,
 * then prints the screen it rests on with its texts and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestShop.startServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the launch activity through create, start and resume, as a real launch would.
        Activity screen = Robolectric.buildActivity(MageNative_MainActivity.class, launch).setup().get();
        // Each recorded start is opened with its own intent, its class found from the component
        // name; the loop ends when nextStart sees nothing for 4 seconds.
        for (Intent next; (next = nextStart()) != null; ) {
            System.out.println("started: " + next.getComponent().getShortClassName());
            screen = TestShop.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // Five more seconds of looper time let late background work settle before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + TestShop.texts(decor));
        // The bitmap takes the decor view's laid-out size, so the picture shows the whole window.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    /** The next screen the app starts within a few seconds, or null when it rests. */
    private static Intent nextStart() throws InterruptedException {
        // The wait is 4 seconds of wall time; each pass idles the looper 50 ms and sleeps 10 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Starts are read from the application's shadow, so a start from any activity is seen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
