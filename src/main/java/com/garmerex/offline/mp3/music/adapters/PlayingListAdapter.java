package com.garmerex.offline.mp3.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.models.NotificationData;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.state.AppState;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.List;

/**
 * ListView rows for songs mixed with ad views: a song shows its title and artist, and a mark when
 * it is the one playing
 */
public class PlayingListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items;

    public PlayingListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return AdFactory.getItemType(items, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) != 0) {
            // The ad item is its own view
            return (View) items.get(position);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        }
        bindSong(convertView, (Song) items.get(position));
        return convertView;
    }

    /**
     * Fills an item_song row; the song posted as playing (event 2) gets the playing mark
     */
    static void bindSong(View row, Song song) {
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.tv_item_artist)).setText(song.getArtist());
        NotificationData playing = (NotificationData) AppState.getInstance().get(2);
        boolean marked = playing != null && song.getId().equals(playing.getSongId());
        row.findViewById(R.id.iv_item_playing).setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
    }
}
