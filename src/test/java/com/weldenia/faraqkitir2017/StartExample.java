/*
 * Resolves the launcher activity from the package manager, builds it with a Host in place, then
 * prints its list and saves a screenshot through show. Clicking the first row starts a playlist
 * screen, which is built from the started intent, settled with host.run and captured the same way.
 * show relies on the native graphics mode so that drawing the decor view yields real pixels.
 */
package com.weldenia.faraqkitir2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a launcher does: the manifest's MAIN/LAUNCHER activity, under Robolectric
 * as the Android host. Prints what the screen lists and saves target/start-screen.png; then opens
 * the first built playlist screen from it and does the same (target/playlist-screen.png).
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.weldenia.faraqkitir2017");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first MAIN/LAUNCHER match in the package; an empty result would throw here.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Host host = new Host();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        show(activity, "start-screen");
        ListView list = activity.findViewById(android.R.id.list);
        // Row 0 of the start screen opens the first playlist screen.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Built with the started intent so the screen gets the extras the click set.
        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        host.run();
        show(screen, "playlist-screen");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs queued main-thread work first, so the list and layout are settled before printing
        // and drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Audio items print their title; other rows print their toString().
            System.out.println("  " + (item instanceof AudioItem ? ((AudioItem) item).getTitle() : item));
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; target must already exist or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
