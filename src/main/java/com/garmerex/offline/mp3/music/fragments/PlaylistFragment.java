/*
 * Shows the playing list in a ListView whose backing list holds songs plus ad entries inserted by
 * AdFactory.addPlayingAds, and forwards taps on song rows to the host activity through
 * PlaylistListener. onViewCreated creates that list and its adapter, so setSongs works only after
 * the view exists; setSongs fills the list once and ignores later calls. onActivityCreated
 * requires the host activity to implement the listener.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmerex.offline.mp3.music.adapters.PlayingListAdapter;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment {

    private List<Object> songs;
    private PlayingListAdapter adapter;
    private PlaylistListener listener;
    /**
     * Set after the first non-null list is loaded and never reset in this class, so later setSongs
     * calls have no effect.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_playing_playlist, container, false);
    }

    /**
     * A container Activity must implement this interface to receive events.
     */
    public interface PlaylistListener {
        /**
         * Receives the Song behind a tapped row; ad rows are filtered out before this is called.
         */
        public void onSongSelected(Song song);
    }

    // Only the first non-null list is taken.
    public void setSongs(List<Song> songs) {
        // The list and the adapter both come from onViewCreated, so this must run after the view
        // exists.
        if (!dataLoaded && songs != null) {
            this.songs.clear();
            this.songs.addAll(songs);
            AdFactory.addPlayingAds(this.songs);
            adapter.notifyDataSetChanged();
            dataLoaded = true;
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            listener = (PlaylistListener) getActivity();
        } catch (ClassCastException e) {
            // Rethrows with the activity's name, so the error states which host lacks the
            // interface.
            throw new ClassCastException(getActivity().toString() + " must implement PlaylistListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lvPlayList = (ListView) getActivity().findViewById(R.id.lv_playlist);
        songs = new ArrayList<>();
        adapter = new PlayingListAdapter(getActivity(), songs);
        lvPlayList.setAdapter(adapter);
        lvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 marks a song row; ad rows are ignored, so the cast below only ever sees
                // songs.
                if (AdFactory.getItemType(songs, position) == 0) {
                    listener.onSongSelected((Song) songs.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until onViewCreated runs, so this guard skips refreshing before the
        // view exists.
        if (adapter != null) {
            refreshList();
        }
    }
}
