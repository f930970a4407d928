/*
 * Drives the app's first screen. LauncherActivity is opened, and the activity it starts next is
 * read from its shadow and opened with that same intent. That activity's window is then rendered
 * off-screen into a PNG.
 */
package com.dorterix.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (README): launches the app against the stub backend, says which screen opened
 * and saves a screenshot of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity launcher = open(LauncherActivity.class);
        // getNextStartedActivity gives the intent the launcher sent. If the launcher started
        // nothing, next is null and the following line throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class named in the intent is loaded and checked to be an Activity, so that open
        // accepts it.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = open(screen, next);
        System.out.println("Started " + screen.getSimpleName() + " against the stub backend at " + backend.url());

        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels is the 360x640 dp screen from @Config at the xhdpi density of 2x, so the
        // layout matches the configured device.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
