/*
 * Binds a mixed list of Song items and ad View items to a RecyclerView. AdFactory.getItemType
 * chooses the view type. Type 0 rows inflate item_song and are filled by
 * PlayingListAdapter.bindSong. Any other type gets an empty FrameLayout, and the item's ad view is
 * moved into it when the row is bound.
 */
package com.garmerex.offline.mp3.music.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.List;

/**
 * RecyclerView rows of one playlist: songs as in PlayingListAdapter, and the ad view itself for an
 * ad item
 */
public class PlaylistDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<Object> items;

    /**
     * Only the activity and the item list are kept. The list is shared, so the caller's changes
     * show after a notify.
     */
    public PlaylistDetailAdapter(Activity activity, Fragment fragment, List<Object> items, String playlistTitle) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return AdFactory.getItemType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 0
                ? activity.getLayoutInflater().inflate(R.layout.item_song, parent, false)
                : new FrameLayout(activity);
        // Every row gets RecyclerView LayoutParams: full width, with the height set by the
        // content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Song) {
            PlayingListAdapter.bindSong(holder.itemView, (Song) item);
        } else {
            // Move the ad view into this row's frame
            View ad = (View) item;
            // A recycled frame may already hold this ad. Otherwise the ad is first removed from
            // its current parent, because a View can have only one parent.
            if (ad.getParent() != holder.itemView) {
                AdFactory.detach(ad);
                ((ViewGroup) holder.itemView).addView(ad);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
