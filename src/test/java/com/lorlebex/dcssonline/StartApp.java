/*
 * Runs the app once and reports its state. An optional drawer tap comes first. Then every row is
 * read back through the adapter, the shown fragment's class name is printed, and the game URL is
 * printed only when a game view exists. Finally the window's decor view is drawn into a bitmap
 * that is written as PNG. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.lorlebex.dcssonline;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlebex.dcssonline.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README's start command does; left out of the test run.
 * With -Dtap=N it taps row N of the drawer. It prints what the screen shows and saves a
 * screenshot of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.navigation_drawer);
        String tap = System.getProperty("tap");
        if (tap != null) {
            // A tap value that is not an integer makes parseInt throw NumberFormatException.
            int position = Integer.parseInt(tap);
            list.performItemClick(list.getChildAt(position), position, position);
            // Runs the work the click posted before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter adapter = list.getAdapter();
        System.out.println("Drawer:");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(i == 0 ? R.id.title_text : R.id.item_text);
            System.out.println("  " + i + ": " + text.getText());
        }
        System.out.println("Screen: " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass().getSimpleName());
        WebView game = activity.findViewById(R.id.game);
        // While the instructions are shown there is no game view, and this is null.
        if (game != null) {
            System.out.println("Game page: " + shadowOf(game).getLastLoadedUrl());
        }

        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out window; createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the file fails. try-with-resources closes the stream even if
        // compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
