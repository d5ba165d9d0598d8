/*
 * Gives a RecyclerView row clicks by setting one shared click listener on each row view as it is
 * attached, then turning the clicked view back into its adapter position before calling the
 * listener given to setOnItemClickListener. A listener may be set after addTo, and clicks that
 * come before it are ignored. Calling addTo again on the same RecyclerView registers another
 * attach listener.
 */
package com.garmerex.offline.mp3.music.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row clicks for a RecyclerView, which has no item click listener of its own
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Shared by every row. The position is read at click time, so a rebound or moved row reports
     * its current adapter position, which is RecyclerView.NO_POSITION (-1) when the view no longer
     * belongs to an item.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the adapter set on the row view itself.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    /**
     * Returns this so the call can chain after addTo. Passing null makes clicks do nothing.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
