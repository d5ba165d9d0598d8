/*
 * Robolectric tests of the main activity that drive it through its views and check the results
 * both on the views and on the MusicServiceLocal that Device.start returns. Each test begins in
 * setUp, which gets the service, adds three songs in the order Alpha, Bravo, Charlie (two by Ana
 * on one album, one by Ben), then launches the activity. Song positions in the tests follow that
 * order. Small helpers read a tab's title colour, the playing bar's title and the play button's
 * drawable resource, and tap a row of the song list. Each interaction is followed by Device.idle
 * before the asserts run, with a longer duration where playback time has to pass.
 */
package com.garmerex.offline.mp3.music;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.service.PlayerState;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.musicplayer.mp3player.totalmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs, the exit dialog and the playing bar
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests read playback state here directly, not only through the views.
     */
    private MusicServiceLocal service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        service = Device.start();
        // The order of these calls fixes the positions used later: Alpha 0, Bravo 1, Charlie 2.
        // The prev and next checks depend on these positions.
        Device.addSong("Alpha", "Ana", "First", true);
        Device.addSong("Bravo", "Ana", "First", true);
        Device.addSong("Charlie", "Ben", "Second", true);
        activity = Device.launch().get();
    }

    /**
     * Reads the text colour of a tab's custom title view. The selected tab is expected in
     * green_common and every other tab in some other colour.
     */
    private int tabColor(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tv_tab_title)).getCurrentTextColor();
    }

    private String barTitle() {
        return ((TextView) activity.findViewById(R.id.playing_track_title)).getText().toString();
    }

    /**
     * Uses the shadow to get the resource id the drawable was created from, so tests can compare
     * it with ic_play_min or ic_pause_min.
     */
    private int playIcon() {
        return shadowOf(((ImageButton) activity.findViewById(R.id.playing_play)).getDrawable()).getCreatedFromResId();
    }

    private void tapSong(int position) {
        ListView songs = (ListView) activity.findViewById(R.id.lv_songs);
        // Builds a fresh row view and clicks it, passing the position as both position and id.
        // This fires the list's item click listener as a real tap would.
        songs.performItemClick(songs.getAdapter().getView(position, null, songs), position, position);
        Device.idle(0);
    }

    @Test
    public void tabsAreTitledAndTheSelectedOneIsHighlighted() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        String[] titles = {"Songs", "Artists", "Albums", "Playlists", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title)).getText());
        }
        int green = activity.getResources().getColor(R.color.green_common);
        assertEquals(green, tabColor(tabs, 0));
        // Tab 2 is used because it is not selected at launch, so its colour must differ before the
        // select and match after it.
        assertFalse(green == tabColor(tabs, 2));

        tabs.getTabAt(2).select();
        Device.idle(0);
        assertEquals(green, tabColor(tabs, 2));
        assertFalse(green == tabColor(tabs, 0));
    }

    @Test
    public void tabChangeBeforeTheServiceIsBound() {
        // Runs create and start only, with no resume, so the tab change happens before a service
        // is bound. The test passes if the select does not throw and the bar stays hidden.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().start().get();
        ((TabLayout) early.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        assertEquals(View.GONE, early.findViewById(R.id.rl_playing).getVisibility());
    }

    @Test
    public void uncaughtExceptionGoesOnToTheEarlierHandler() throws Exception {
        Throwable[] seen = new Throwable[1];
        // A one-slot array lets the lambda record the throwable, because a lambda may only capture
        // effectively final locals.
        Thread.UncaughtExceptionHandler earlier = (thread, e) -> seen[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(earlier);
        // The activity is launched after earlier is installed, so earlier is the default handler
        // the activity finds.
        ActivityController<MainActivity> controller = Device.launch();
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("broken");
        });
        failing.start();
        failing.join();
        // The failing thread's exception must reach earlier. The activity's handler passes it on
        // instead of keeping it.
        assertEquals("broken", seen[0].getMessage());
        controller.pause().stop().destroy();
        // Destroying the activity must put earlier back as the default handler.
        assertEquals(earlier, Thread.getDefaultUncaughtExceptionHandler());
        // Clears the JVM-wide default so that later tests do not inherit it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void settingsTabHidesThePlayingBar() {
        // A song is started first because the test expects the bar to be visible only while a song
        // is loaded.
        tapSong(0);
        View bar = activity.findViewById(R.id.rl_playing);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        Device.idle(0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void backAsksBeforeExitingUnlessToldNeverAgain() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles 500 ms so that work posted by the click has run before isFinishing is checked.
        Device.idle(500);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverShowAgainExitsAtOnce() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(500);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the choice recorded, the second back press finishes at once: no dialog, no idle.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playingBarControlsPlayback() {
        tapSong(0);
        assertEquals("Alpha", barTitle());
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.playing_track_author)).getText().toString());
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_min, playIcon());
        // Half of Device.DURATION into the song, the bar should read about 50 percent. The 45 to
        // 55 range allows for the update steps.
        Device.idle(Device.DURATION / 2);
        int progress = ((ProgressBar) activity.findViewById(R.id.pb_progressbar_2)).getProgress();
        assertTrue("progress " + progress, progress >= 45 && progress <= 55);
        assertEquals(0, AdFactory.getProgressPercentage(1000, 0));

        activity.findViewById(R.id.playing_play).performClick();
        Device.idle(0);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_min, playIcon());
        activity.findViewById(R.id.playing_play).performClick();
        Device.idle(0);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_min, playIcon());

        // Prev from Alpha at position 0 wraps to the last song, Charlie. Next then wraps back to
        // Alpha and then goes on to Bravo.
        activity.findViewById(R.id.playing_prev).performClick();
        Device.idle(0);
        assertEquals("Charlie", barTitle());
        activity.findViewById(R.id.playing_next).performClick();
        Device.idle(0);
        assertEquals("Alpha", barTitle());
        activity.findViewById(R.id.playing_next).performClick();
        Device.idle(0);
        assertEquals("Bravo", barTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void endedSongMovesOnAndBrokenSongStops() {
        // Makes Robolectric's media player fail on Charlie's file, so the second half of the test
        // can reach the stop path.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/Charlie.mp3"), new IOException("broken"));
        tapSong(0);
        // Idling Device.DURATION plus 100 ms lets Alpha run out, so the service moves to the next
        // song, Bravo.
        Device.idle(Device.DURATION + 100);
        assertEquals("Bravo", barTitle());
        assertTrue(service.isPlaying());

        // Position 2 is Charlie, whose load fails. The service must be STOPPED, the button must
        // show play and the loading spinner must be hidden.
        tapSong(2);
        assertEquals(PlayerState.STOPPED, service.getPlayerState());
        assertEquals(R.drawable.ic_play_min, playIcon());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_progressbar).getVisibility());
    }
}
