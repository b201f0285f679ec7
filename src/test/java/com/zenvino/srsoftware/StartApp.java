/*
 * Starts the app's launcher activity under Robolectric with native graphics and waits for pending
 * work to settle. It then renders the whole window at a fixed 1080 by 1920 pixels into a bitmap
 * and saves it as a PNG. The activity class comes from the package manager's launch intent, so it
 * follows the manifest. The service port and settle() come from AppTestBase.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in service, then the manifest's launcher activity under
 * Robolectric; the screen is written as a PNG to -Dscreen=FILE (target/screen.png by default).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is null when no activity is declared as launcher, and the next line
        // then fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        File file = new File(System.getProperty("screen", "target/screen.png"));
        View root = activity.getWindow().getDecorView().getRootView();
        // Measure and layout give the views their size before draw, and the bitmap below uses
        // these same exact dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Stand-in service on 127.0.0.1:" + service.port() + "; " + launcher.getSimpleName()
                + " started; screen written to " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }
}
