/*
 * Runs the app once for viewing, not for asserts. It starts Device with three songs, sets up
 * MainActivity and idles the main looper. It prints each tab title and each Songs row's title and
 * artist, then draws the window into a bitmap and writes it as a PNG to target/screenshot.png.
 * Native graphics mode and the 360 by 640 dp xhdpi qualifiers make the drawing real and fix the
 * window size.
 */
package com.garmerex.offline.mp3.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.musicplayer.mp3player.totalmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the README says:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * The device holds a few songs; the run prints the tabs and the Songs tab's rows and writes a
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.start();
        Device.addSong("Morning Road", "Ana Silva", "Open Roads", true);
        Device.addSong("Night Train", "Ana Silva", "Open Roads", true);
        Device.addSong("River Song", "The Quiet Hills", "Water", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so the tabs and the song list are filled before they
        // are read.
        shadowOf(activity.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title);
            System.out.println("tab " + i + ": " + title.getText());
        }
        ListView songs = (ListView) activity.findViewById(R.id.lv_songs);
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, not read from the list's children, so every song
            // prints even when it would be off screen.
            View row = songs.getAdapter().getView(i, null, songs);
            System.out.println("song " + i + ": " + ((TextView) row.findViewById(R.id.tv_item_title)).getText()
                    + " / " + ((TextView) row.findViewById(R.id.tv_item_artist)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the configured qualifiers
        // determine.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
