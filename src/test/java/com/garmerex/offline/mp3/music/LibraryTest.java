/*
 * Robolectric tests that fill the media store with four audio rows, one of them added with music
 * false, then launch MainActivity. They check which rows the tabs list, what the bound
 * MusicServiceLocal receives when a row is tapped, and where a loaded native ad lands. They also
 * check how PlaylistStore and the new-playlist dialog behave. Each test begins with Device.start,
 * which resets PlaylistStore's singleton and the native-ad flag, and songs are added before launch
 * so the first load sees them.
 */
package com.garmerex.offline.mp3.music;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.fragments.SongListFragment;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.state.AppState;
import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.musicplayer.mp3player.totalmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The device's songs in the Songs, Artists and Albums tabs, and the saved playlists
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MusicServiceLocal service;
    private MainActivity activity;

    /**
     * Inserted in the order Alpha, Ring, Bravo, Charlie. Ring is added with music false, so the
     * expected lists below leave it out.
     */
    @Before
    public void setUp() throws Exception {
        service = Device.start();
        Device.addSong("Alpha", "Ana", "First", true);
        Device.addSong("Ring", "Phone", "Sounds", false);
        Device.addSong("Bravo", "Ana", "Second", true);
        Device.addSong("Charlie", "Ben", "Second", true);
        activity = Device.launch().get();
    }

    /**
     * Builds each row through the adapter instead of reading the ListView's children, so rows that
     * are not laid out are counted too. A row that is itself a TextView is read directly, and any
     * other row is read from its tv_item_title.
     */
    private List<String> rows(int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_item_title))).getText().toString());
        }
        return rows;
    }

    /**
     * Taps a row of the list shown on that tab
     */
    private void tap(int tab, int position) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // Lets the tab switch and the page work posted to the main thread run before the fragment
        // is looked up.
        Device.idle(0);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the tab
        // index finds its fragment. Tab 3 holds lv_playlists and the others lv_songs.
        ListView list = (ListView) ((View) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView())
                .findViewById(tab == 3 ? R.id.lv_playlists : R.id.lv_songs);
        // A newly built row is passed as the clicked view, and the position and id both equal the
        // index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.idle(0);
    }

    private List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void songsTabListsEveryMusicRowAndNoOther() {
        // Only the three music rows show; the row added with music false is absent.
        assertEquals(java.util.Arrays.asList("Alpha", "Bravo", "Charlie"), rows(R.id.lv_songs));
    }

    @Test
    public void groupTabsPlayTheTappedGroupAndTheRowIsMarked() {
        // Artists row 0 is Ana, who has Alpha and Bravo. The service should get key ARTIST:Ana,
        // her two songs and Alpha as current, and the playback mode in AppState key 1 becomes 1.
        tap(1, 0);
        assertEquals("ARTIST:Ana", service.getListKey());
        assertEquals(java.util.Arrays.asList("Alpha", "Bravo"), titles(service.getSongList()));
        assertEquals("Alpha", service.getCurrentSong().getTitle());
        assertEquals(1, AppState.getInstance().get(1));

        // Albums row 1 is Second, after First at row 0. It holds Bravo and Charlie, so Bravo plays
        // and the mode becomes 2.
        tap(2, 1);
        assertEquals("ALBUM:Second", service.getListKey());
        assertEquals(java.util.Arrays.asList("Bravo", "Charlie"), titles(service.getSongList()));
        assertEquals("Bravo", service.getCurrentSong().getTitle());
        assertEquals(2, AppState.getInstance().get(1));

        // In the Songs list Alpha is row 0 and Bravo row 1, so only Bravo, now playing, shows its
        // playing marker.
        ListView songs = (ListView) activity.findViewById(R.id.lv_songs);
        assertEquals(View.INVISIBLE, songs.getAdapter().getView(0, null, songs).findViewById(R.id.iv_item_playing).getVisibility());
        assertEquals(View.VISIBLE, songs.getAdapter().getView(1, null, songs).findViewById(R.id.iv_item_playing).getVisibility());
    }

    @Test
    public void loadedNativeAdIsARowThatPlaysNothing() {
        // Setting the flag by hand makes addAds insert AppConfig.nativeAd when the list reloads.
        // With three songs it goes in at index min(2, 3) = 2, giving 4 rows.
        AppConfig.nativeAdShown = true;
        ((SongListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).reload();
        ListView songs = (ListView) activity.findViewById(R.id.lv_songs);
        assertEquals(4, songs.getAdapter().getCount());
        assertSame(AppConfig.nativeAd, songs.getAdapter().getView(2, null, songs));
        // Device.start gave a fresh service and nothing has played, so a tap on the ad row must
        // leave the current song null.
        songs.performItemClick(AppConfig.nativeAd, 2, 2);
        assertNull(service.getCurrentSong());
    }

    @Test
    public void playlistStoreKeepsItsPlaylistsAcrossAReopen() throws Exception {
        // AppState key 0 holds the device's songs loaded at launch: Alpha, Bravo and Charlie.
        PlaylistStore store = PlaylistStore.getInstance(activity);
        assertTrue(store.createPlaylist("Road"));
        assertFalse(store.createPlaylist("Road"));
        for (Song song : (List<Song>) AppState.getInstance().get(0)) {
            store.addSong("Road", song);
        }
        // Trip gets Road's three songs. Removing the one at index 1, Bravo, by its id leaves Alpha
        // and Charlie.
        store.copyPlaylist("Road", "Trip");
        store.removeSong(store.getSongs("Trip").get(1).getId(), "Trip");
        // Closing and then calling getInstance again makes the checks below show only what
        // survives the reopen.
        store.close();

        store = PlaylistStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Road", store.getPlaylists().get(0).getName());
        assertEquals("Trip", store.getPlaylists().get(1).getName());
        assertEquals(java.util.Arrays.asList("Alpha", "Bravo", "Charlie"), titles(store.getSongs("Road")));
        assertEquals(java.util.Arrays.asList("Alpha", "Charlie"), titles(store.getPlaylistSongs("Trip")));
        // Paths follow Device.addSong's pattern /sdcard/Music/<title>.mp3, so this shows a copied
        // song keeps its path.
        assertEquals("/sdcard/Music/Charlie.mp3", store.getSongs("Trip").get(1).getPath());
    }

    @Test
    public void newPlaylistRefusesEmptyAndTakenNamesAndOpensOnTap() {
        // Parallel arrays: each name is typed in turn and matched with the toast expected after
        // pressing OK. 0 means no toast, and ShadowToast.reset clears the previous one before each
        // try.
        String[] names = {"", "Mix", "Mix"};
        int[] toasts = {R.string.msg_playlist_name_empty, 0, R.string.msg_playlist_name_exist};
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        for (int i = 0; i < names.length; i++) {
            ShadowToast.reset();
            activity.findViewById(R.id.btn_new_playlist).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Device.find(dialog.getWindow().getDecorView(), EditText.class).setText(names[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle(0);
            assertEquals(toasts[i] == 0 ? null : activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // Only the second try created a playlist, so Mix is listed once.
        assertEquals(java.util.Arrays.asList("Mix"), rows(R.id.lv_playlists));

        // Tapping the playlist opens its detail view, and since Mix has no songs its empty message
        // shows.
        tap(3, 0);
        assertEquals("Mix", ((TextView) activity.findViewById(R.id.tv_pl_detail_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_pl_detail_no_song).getVisibility());
    }
}
