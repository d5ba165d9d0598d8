/*
 * Robolectric tests of the player screen, a playlist's detail and add-songs screens, the
 * playlist's More menu and the settings tab, all reached from the main activity. setUp adds Alpha
 * on album First and Bravo and Charlie on Second. It writes a 64 by 64 PNG to the app's files dir
 * and inserts a media store album row with that art, whose _ID is "First".hashCode(). It then
 * launches MainActivity and keeps the controller so tests can pause and resume it. Helpers select
 * tabs, tap list rows, open a named playlist, click a detail row and pick from the More popup,
 * each ending in Device.idle(0) before the asserts.
 */
package com.garmerex.offline.mp3.music;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.activities.PlaylistAddSongActivity;
import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.state.AppState;
import com.musicplayer.mp3player.totalmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen, a playlist's screens and the settings
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MusicServiceLocal service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Playlists are created and filled through this store directly, bypassing the UI, before their
     * screens are opened.
     */
    private PlaylistStore store;

    @Before
    public void setUp() throws Exception {
        service = Device.start();
        Device.addSong("Alpha", "Ana", "First", true);
        Device.addSong("Bravo", "Ana", "Second", true);
        Device.addSong("Charlie", "Ben", "Second", true);
        File art = new File(RuntimeEnvironment.getApplication().getFilesDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues album = new ContentValues();
        // The album id is the title's hashCode. The player test expects Alpha, on First, to show
        // this 64 pixel art and Charlie, on Second, to show the default image.
        album.put(MediaStore.Audio.Albums._ID, "First".hashCode());
        album.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
        controller = Device.launch();
        activity = controller.get();
        store = PlaylistStore.getInstance(activity);
    }

    private void selectTab(int tab) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        Device.idle(0);
    }

    private void tapRow(int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.idle(0);
    }

    private Song song(int position) {
        // AppState key 0 is expected to hold the loaded songs in order, so song(0) is Alpha. The
        // cast is unchecked.
        return ((List<Song>) AppState.getInstance().get(0)).get(position);
    }

    /**
     * Opens the playlist of that title from the Playlists tab
     */
    private void openPlaylist(String title) {
        // Index 3 is Playlists. The fragment is found by the tag FragmentPagerAdapter gives page 3
        // of the view pager and is reloaded, so playlists added through the store after launch
        // appear.
        selectTab(3);
        ((com.garmerex.offline.mp3.music.fragments.PlaylistListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":3")).reload();
        ListView list = (ListView) activity.findViewById(R.id.lv_playlists);
        // Matches against the adapter's items, not the row text, and taps every row equal to the
        // title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                tapRow(R.id.lv_playlists, i);
            }
        }
    }

    private void tapDetailRow(int position) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_pl_detail);
        // RecyclerView binds holders only after layout, so it is measured and laid out at a fixed
        // 720 by 1000 first. Otherwise findViewHolderForAdapterPosition could return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.idle(0);
    }

    private void chooseMore(int item) {
        activity.findViewById(R.id.ib_pl_detail_more).performClick();
        // The More button opens a popup window, and its ListView is found by type in the latest
        // popup's content. In these tests item 0 opens the name dialog and item 1 starts the
        // playlist playing.
        ListView menu = Device.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        Device.idle(0);
    }

    @Test
    public void playerScreenShowsThePlayingSongAndPlaysTheChosenOne() throws Exception {
        // Frames only as the clock moves, since the art spins for ever; idle a frame or more
        ShadowChoreographer.setPaused(true);
        // Choreographer is paused so the spin animation runs only as far as the clock moves,
        // letting the Device.idle calls bound the work. Starting Alpha, the only song with art,
        // sets up the checks below.
        tapRow(R.id.lv_songs, 0);

        activity.findViewById(R.id.rl_playing).performClick();
        // The playing bar's click only records an intent. PlayerActivity is then built from that
        // intent by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = screen.get();
        Device.idle(100);
        ImageView avatar = (ImageView) player.findViewById(R.id.iv_song_avatar);
        // A width of 64 shows the art file from setUp is displayed, not a default drawable.
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        assertTrue(avatar.getAnimation() != null);
        // The art's view made anew shows the art again
        Fragment art = player.getSupportFragmentManager().findFragmentById(R.id.fl_player);
        // Detaching and attaching the fragment recreates its view, so the avatar is looked up
        // again before it is checked.
        player.getSupportFragmentManager().beginTransaction().detach(art).commitNow();
        player.getSupportFragmentManager().beginTransaction().attach(art).commitNow();
        avatar = (ImageView) player.findViewById(R.id.iv_song_avatar);
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        ListView list = (ListView) player.findViewById(R.id.lv_playlist);
        // All three songs are listed, and row 0, the playing Alpha, carries the playing mark.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_playing).getVisibility());

        // Row 2 is Charlie. Its album Second has no art row, so the avatar must fall back to the
        // default big image.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Device.idle(100);
        assertEquals("Charlie", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_img_song_default_big, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        service.pausePlayback();
        Device.idle(1000);
        // After a pause and a second of clock, the spin animation must be gone.
        assertNull(avatar.getAnimation());

        // A closed player's ad timer no longer shows the ad
        View ad = player.findViewById(R.id.nav_ads);
        // After the player is destroyed, the ad view is set invisible and the clock runs one
        // second at a time for a song's length. The view must stay invisible at every step, so no
        // timer left by the closed screen shows it.
        screen.pause().stop().destroy();
        ad.setVisibility(View.INVISIBLE);
        for (int second = 0; second < Device.DURATION / 1000; second++) {
            Device.idle(1000);
            assertEquals(View.INVISIBLE, ad.getVisibility());
        }
    }

    @Test
    public void playlistGetsChosenSongsAndPlaysThem() {
        store.createPlaylist("Road");
        // Gone is not among the device's songs. Once the playlist is opened, the store reports
        // Road empty and the no-song label shows.
        store.addSong("Road", new Song("999", "Gone", "Nobody", "None", "/sdcard/Music/Gone.mp3", null, "1000"));
        openPlaylist("Road");
        assertEquals(0, store.getSongs("Road").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_pl_detail_no_song).getVisibility());

        activity.findViewById(R.id.ib_pl_detail_add).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The add screen learns which playlist to fill from this extra.
        assertEquals("Road", intent.getStringExtra("SELECTED_PLAYLIST_TITLE"));
        PlaylistAddSongActivity adder = Robolectric.buildActivity(PlaylistAddSongActivity.class, intent).setup().get();
        ListView choices = (ListView) adder.findViewById(R.id.lv_add_songs);
        assertEquals(3, choices.getAdapter().getCount());
        // Checks Alpha and Charlie, rows 0 and 2, then confirms, which must finish the add screen.
        choices.setItemChecked(0, true);
        choices.setItemChecked(2, true);
        adder.findViewById(R.id.btn_add_songs).performClick();
        assertTrue(adder.isFinishing());
        // Pausing and resuming the main activity is expected to reload the detail, which then
        // shows the two added songs.
        controller.pause().resume();
        Device.idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pl_detail_no_song).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_pl_detail)).getAdapter().getItemCount());

        // Row 1 is Charlie. The first tap plays the playlist from there, without opening the
        // player.
        tapDetailRow(1);
        assertEquals("Road", service.getListKey());
        assertEquals(2, service.getSongList().size());
        assertEquals("Charlie", service.getCurrentSong().getTitle());
        assertEquals(3, AppState.getInstance().get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second tap on the song already playing opens the player screen instead.
        tapDetailRow(1);
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveAsRefusesEmptyAndTakenNamesAndCopies() {
        store.createPlaylist("Road");
        store.createPlaylist("Other");
        store.addSong("Road", song(0));
        openPlaylist("Road");
        // Each name is paired with the toast it must produce: empty is refused, the existing name
        // Other is refused, and the new name copies Road.
        String[] names = {"", "Other", "Road 2"};
        int[] toasts = {R.string.msg_playlist_name_empty, R.string.msg_playlist_name_exist, R.string.msg_playlist_copy_ok};
        for (int i = 0; i < names.length; i++) {
            chooseMore(0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's EditText is found by type inside its decor view.
            Device.find(dialog.getWindow().getDecorView(), EditText.class).setText(names[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle(0);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // After the copy, the detail title is gone. The Playlists list has three entries, Road,
        // Other and Road 2, and the copy holds Alpha.
        assertNull(activity.findViewById(R.id.tv_pl_detail_title));
        assertEquals("Alpha", store.getSongs("Road 2").get(0).getTitle());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_playlists)).getAdapter().getCount());
    }

    @Test
    public void shuffledPlaylistIsShownAgainAfterARestart() {
        store.createPlaylist("Road");
        store.addSong("Road", song(0));
        store.addSong("Road", song(1));
        openPlaylist("Road");
        // Item 1 starts Road playing. The first song is not fixed, so its title is saved for
        // comparison.
        chooseMore(1);
        assertTrue(service.isPlaying());
        assertEquals("Road", service.getListKey());
        String playing = service.getCurrentSong().getTitle();

        // A newly bound service must restore the same current song, but must not resume playback.
        MusicServiceLocal restarted = Device.bindService();
        assertEquals(playing, restarted.getCurrentSong().getTitle());
        assertFalse(restarted.isPlaying());
        // A fresh MainActivity must show the playing bar with that same song.
        MainActivity restartedActivity = Device.launch().get();
        assertEquals(View.VISIBLE, restartedActivity.findViewById(R.id.rl_playing).getVisibility());
        assertEquals(playing, ((TextView) restartedActivity.findViewById(R.id.playing_track_title)).getText().toString());
    }

    @Test
    public void settingsOpenTheirLinks() {
        selectTab(4);
        activity.findViewById(R.id.ll_settings_share).performClick();
        // With no plain-text share target registered yet, tapping share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String app : new String[]{"com.facebook.katana", "com.twitter.android"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            // Registers two plain-text ACTION_SEND handlers. The share check expects the first as
            // the chooser's intent and the second as its initial intent.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        // The version text and the hidden gift row are checked only after a connectivity broadcast
        // and six seconds of clock.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.idle(6000);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_settings_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_settings_gift).getVisibility());

        activity.findViewById(R.id.ll_settings_feedback).performClick();
        // Feedback starts a chooser whose wrapped intent is a mailto with the feedback subject.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(activity.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.findViewById(R.id.ll_settings_rate).performClick();
        assertEquals("market://details?id=com.musicplayer.mp3player.totalmusic", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ll_settings_moreapp).performClick();
        assertEquals("market://developer?id=Sample+Studio", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ll_settings_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals("com.twitter.android", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());

        // checkActivities(true) makes starting an unresolved intent fail, so the feedback click
        // must fall back to the no-email-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ll_settings_feedback).performClick();
        assertEquals(activity.getString(R.string.msg_no_email_app), ShadowToast.getTextOfLatestToast());
    }
}
