package com.garmerex.offline.mp3.music.fragments;

import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.AppConfig;

/**
 * The Albums tab: the songs grouped by album; a tap plays the album from its first song
 */
public class AlbumListFragment extends ArtistListFragment {

    @Override
    protected String groupOf(Song song) {
        return song.getAlbum();
    }

    @Override
    protected String keyPrefix() {
        return SongRepository.KEY_ALBUM;
    }

    @Override
    protected int mode() {
        return 2;
    }

    @Override
    public void refreshAd() {
        showAd(AppConfig.tabAdTwoShown, AppConfig.tabAdTwo);
    }
}
