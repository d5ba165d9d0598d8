/*
 * Reuses the Songs tab but fills items with one name per group instead of songs, and keeps each
 * group's songs in groups. reload sorts all songs into groups by groupOf. A tap plays the first
 * song of the tapped group, using the list key keyPrefix() plus the name and the value of mode().
 * A subclass only needs to change these three hooks.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Artists tab: the songs grouped by artist; a tap plays the group from its first song
 */
public class ArtistListFragment extends SongListFragment {
    /**
     * LinkedHashMap keeps groups in the order their first song appears, which follows the
     * title-sorted song list.
     */
    private final Map<String, List<Song>> groups = new LinkedHashMap<>();

    @Override
    protected BaseAdapter createAdapter() {
        // Plain text rows with one group name each. This reload adds no ads to items, so every
        // position is a group.
        return new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
    }

    protected String groupOf(Song song) {
        return song.getArtist();
    }

    protected String keyPrefix() {
        return SongRepository.KEY_ARTIST;
    }

    protected int mode() {
        return 1;
    }

    @Override
    public void reload() {
        groups.clear();
        for (Song song : SongRepository.getSongs(getActivity(), SongRepository.KEY_ALL_SONGS)) {
            // Songs with an equal group value, null included, share one entry.
            if (!groups.containsKey(groupOf(song))) {
                groups.put(groupOf(song), new ArrayList<Song>());
            }
            groups.get(groupOf(song)).add(song);
        }
        items.clear();
        items.addAll(groups.keySet());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemSelected(int position) {
        String name = (String) items.get(position);
        // Every group holds at least one song, so get(0) always has an element.
        play(groups.get(name).get(0), keyPrefix() + name, mode());
    }

    /**
     * This tab shows no ad
     */
    @Override
    public void refreshAd() {
    }
}
