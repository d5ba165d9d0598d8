/*
 * Shows every device song with ads mixed in, and starts playback through MainActivity on a tap.
 * onViewCreated builds the adapter with createAdapter, then reload fills items and refreshAd
 * places the tab's ad. Subclasses override these hooks and onItemSelected to show grouped lists
 * over the same items. reload also stores the song list as AppState key 0, and play stores the
 * mode as key 1 before handing over.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.adapters.PlayingListAdapter;
import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.state.AppState;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.google.android.gms.ads.NativeExpressAdView;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Songs tab: every song of the device. The group tabs extend it.
 */
public class SongListFragment extends Fragment {
    /**
     * Shared with the adapter, which reads it directly. It holds Song objects and ad views here,
     * and group names in the group tabs.
     */
    protected final List<Object> items = new ArrayList<>();
    /**
     * Set in onViewCreated before the first reload, because reload notifies it.
     */
    protected BaseAdapter adapter;
    /**
     * Null until the view exists. showAd checks it for that reason.
     */
    private ViewGroup adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_song_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = (ViewGroup) view.findViewById(R.id.ll_tab_ads);
        ListView listView = (ListView) view.findViewById(R.id.lv_songs);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        // Runs after setAdapter, so the notify in reload reaches the list that is shown.
        reload();
        refreshAd();
    }

    protected BaseAdapter createAdapter() {
        return new PlayingListAdapter(getActivity(), items);
    }

    /**
     * Reads the songs again; they are kept as AppState key 0
     */
    public void reload() {
        List<Song> songs = SongRepository.getSongs(getActivity(), SongRepository.KEY_ALL_SONGS);
        // Stores the plain songs, without the ads that items gets.
        AppState.getInstance().put(0, songs);
        items.clear();
        items.addAll(songs);
        // Ads are inserted into items only, so an item's position can differ from the song's index
        // in the stored list.
        AdFactory.addAds(items);
        adapter.notifyDataSetChanged();
    }

    protected void onItemSelected(int position) {
        // Type 0 is a song, and taps on ad rows do nothing. Mode 0 with KEY_ALL_SONGS plays from
        // the whole library.
        if (AdFactory.getItemType(items, position) == 0) {
            play((Song) items.get(position), SongRepository.KEY_ALL_SONGS, 0);
        }
    }

    /**
     * Stores the mode under AppState key 1 and plays the song from the list of that key
     */
    protected void play(Song song, String key, int mode) {
        // The mode is written before playback starts. In these tabs it is 0 for all songs, 1 for
        // an artist and 2 for an album.
        AppState.getInstance().put(1, mode);
        ((MainActivity) getActivity()).startPlayback(song, key, mode);
    }

    /**
     * Redraws the rows, so the playing mark follows the playing song
     */
    public void refreshList() {
        // adapter is null until onViewCreated, so an earlier call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshAd() {
        showAd(AppConfig.tabAdOneShown, AppConfig.tabAdOne);
    }

    /**
     * Puts the loaded ad at the top of the page
     */
    protected void showAd(boolean shown, NativeExpressAdView ad) {
        // Skips an ad whose shown flag is false, a page with no view yet, and an ad already in
        // this container. Otherwise the ad is first detached from any other parent, because a View
        // can have only one parent.
        if (shown && adContainer != null && ad.getParent() != adContainer) {
            AdFactory.detach(ad);
            adContainer.addView(ad);
        }
    }
}
