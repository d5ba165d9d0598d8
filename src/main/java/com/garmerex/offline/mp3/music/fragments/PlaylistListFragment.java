/*
 * Shows the names of the saved playlists and handles creating and opening them. names backs the
 * list adapter and is rebuilt from PlaylistStore by reload. reload runs when the view is created,
 * after a new playlist is saved and on each change of the child back stack. Opening a playlist
 * adds a PlaylistDetailFragment to the fl_playlists frame through the child fragment manager, so
 * Back pops it. refreshList reaches that detail through the same frame.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.Playlist;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Playlists tab: the saved playlists and a button to create one. A tap opens the playlist's
 * PlaylistDetailFragment over this page, on this page's back stack.
 */
public class PlaylistListFragment extends Fragment {
    /**
     * The adapter holds this list itself, so reload changes it in place and then notifies the
     * adapter.
     */
    private final List<String> names = new ArrayList<>();
    /**
     * Null until onViewCreated, and reload needs it, so reload must not run before the view
     * exists.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_playlist_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        ListView listView = (ListView) view.findViewById(R.id.lv_playlists);
        listView.setAdapter(adapter);
        // Positions match indexes in names, because the adapter shows that list directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlaylist(names.get(position));
            }
        });
        view.findViewById(R.id.btn_new_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPlaylistDialog();
            }
        });
        // A closed detail screen may have copied a playlist
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fires when a detail is pushed as well as when it is popped, so opening a
                // playlist also reloads the names.
                reload();
            }
        });
        // The first fill, done after the adapter exists.
        reload();
    }

    public void reload() {
        names.clear();
        for (Playlist playlist : PlaylistStore.getInstance(getActivity()).getPlaylists()) {
            names.add(playlist.getName());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the open playlist's rows, so its playing mark follows the playing song
     */
    public void refreshList() {
        // Finds the fragment in the frame, which is the last one added, or null when no playlist
        // is open. openPlaylist puts only PlaylistDetailFragment here, which is why the cast
        // holds.
        Fragment detail = getChildFragmentManager().findFragmentById(R.id.fl_playlists);
        if (detail != null) {
            ((PlaylistDetailFragment) detail).refreshAdapter();
        }
    }

    private void openPlaylist(String title) {
        // The title is passed under the same SELECTED_PLAYLIST_TITLE key that
        // PlaylistAddSongActivity reads from its intent.
        Bundle arguments = new Bundle();
        arguments.putString("SELECTED_PLAYLIST_TITLE", title);
        PlaylistDetailFragment detail = new PlaylistDetailFragment();
        detail.setArguments(arguments);
        // add, not replace, keeps this list under the detail. addToBackStack lets Back remove the
        // detail, which triggers the reload listener.
        getChildFragmentManager().beginTransaction().add(R.id.fl_playlists, detail).addToBackStack(null).commit();
    }

    /**
     * An empty or taken name is refused with a toast; any other creates the playlist
     */
    private void showNewPlaylistDialog() {
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_new_playlist)
                .setView(input)
                .setPositiveButton(R.string.msg_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is used as typed. Only the exact empty string is refused, so a
                        // name made of spaces is accepted.
                        String name = input.getText().toString();
                        if (name.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.msg_playlist_name_empty, Toast.LENGTH_SHORT).show();
                        } else if (!PlaylistStore.getInstance(getActivity()).createPlaylist(name)) {
                            Toast.makeText(getActivity(), R.string.msg_playlist_name_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            // Reloads only when the insert succeeded.
                            reload();
                        }
                    }
                })
                .setNegativeButton(R.string.msg_cancel, null)
                .show();
    }
}
