/*
 * Opens the app the way a launcher would and captures what the main screen shows. It resolves the
 * launcher entry for this package through the package manager, gives that activity the same
 * explicit intent, and sets it up. It then raises the shadow traffic totals over three one-second
 * rounds, running the main looper after each. Finally it walks the view tree to print visible
 * texts and draws the decor view into a PNG.
 */
package com.daltevex.internetspeedmeter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric: `mvn test -Dtest=StartApp`. It lets the
 * speed poller tick on made-up traffic, prints the texts on the main screen and writes its picture
 * to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.connect(ConnectivityManager.TYPE_WIFI);
        // Limiting the launcher intent to this package means queryIntentActivities only returns
        // the app's own entries. get(0) takes the first and throws if the manifest declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved name is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        // Each round adds 700,000 received and 90,000 sent bytes. The real one-second sleep comes
        // before idling, so the poller's posted updates have a full second of traffic to measure.
        for (int second = 1; second <= 3; second++) {
            ShadowTrafficStats.setTotalRxBytes(second * 700000);
            ShadowTrafficStats.setTotalTxBytes(second * 90000);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if that width or
        // height is 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so target must exist or FileOutputStream
        // throws. PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }

    /**
     * Depth-first walk. isShown also requires every ancestor to be visible, and buttons print too
     * because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
