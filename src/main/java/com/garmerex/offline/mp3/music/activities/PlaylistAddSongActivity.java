/*
 * Lets the user pick songs from the full device list and appends each checked one to a saved
 * playlist. Row i shows the title and artist of songs.get(i), so a checked position maps straight
 * to a song. The button writes the picks through PlaylistStore and closes the screen.
 */
package com.garmerex.offline.mp3.music.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.Song;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's songs; the checked ones are added to the playlist named by the
 * SELECTED_PLAYLIST_TITLE extra
 */
public class PlaylistAddSongActivity extends AppCompatActivity {
    /**
     * Set when songs were added, so the playlist screen reloads the playing list
     */
    public static boolean songsChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        // Read once, and every song added below goes to the playlist with this title.
        final String playlistTitle = getIntent().getStringExtra("SELECTED_PLAYLIST_TITLE");
        final List<Song> songs = SongRepository.getSongs(this, SongRepository.KEY_ALL_SONGS);
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle() + " - " + song.getArtist());
        }
        final ListView listView = (ListView) findViewById(R.id.lv_add_songs);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        findViewById(R.id.btn_add_songs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // The rows are in the same order as songs, so index i is both the row and the
                // song. getCheckedItemPositions gives false for unchecked positions. Example: with
                // rows 0 and 2 checked in a 3-song list, songs 0 and 2 are added, in that order.
                for (int i = 0; i < songs.size(); i++) {
                    if (checked.get(i)) {
                        PlaylistStore.getInstance(PlaylistAddSongActivity.this).addSong(playlistTitle, songs.get(i));
                        // Set only when at least one song was added. Nothing in this class clears
                        // it.
                        songsChanged = true;
                    }
                }
                // Closes the screen even when nothing was checked.
                finish();
            }
        });
    }
}
