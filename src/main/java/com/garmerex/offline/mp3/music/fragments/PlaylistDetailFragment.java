/*
 * Lists the songs of one stored playlist, named by the "SELECTED_PLAYLIST_TITLE" argument, in a
 * RecyclerView whose backing list mixes Song objects with ad entries added by AdFactory. Each
 * refresh first removes from the store any song no longer in the song list kept at AppState key 0,
 * then rebuilds the items and toggles an empty-state view that has its own ad container. Tapping a
 * song does one of two things. If it matches the NotificationData at key 2 and the mode at key 1
 * is 3, PlayerActivity opens; otherwise mode 3 is stored and playback starts through MainActivity.
 * The toolbar opens another activity to add songs, and its menu either copies the playlist under a
 * new name or plays a random entry.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.activities.PlaylistAddSongActivity;
import com.garmerex.offline.mp3.music.adapters.PlaylistDetailAdapter;
import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.NotificationData;
import com.garmerex.offline.mp3.music.models.Playlist;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.state.AppState;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.garmerex.offline.mp3.music.utils.ItemClickSupport;
import com.garmerex.offline.mp3.music.utils.ListDivider;
import com.google.android.gms.ads.NativeExpressAdView;
import com.musicplayer.mp3player.totalmusic.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlaylistDetailFragment extends Fragment {

    /**
     * Set to true when a tap opens PlayerActivity instead of restarting playback.
     */
    public static boolean playerOpened = false;
    private RecyclerView recyclerView;
    private PlaylistDetailAdapter adapter;
    private String playlistTitle;
    /**
     * Never reassigned after onViewCreated; refreshSongs clears and refills it in place before
     * notifying the adapter.
     */
    private List<Object> items;
    /**
     * loadSongs sets this to the list at AppState key 0 whenever the stored playlist is non-empty.
     */
    private List<Song> songs;
    private SwipeRefreshLayout refreshLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ViewGroup emptyAdsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_playlist_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable and hold focus to receive the back key through its
        // OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Pops every entry on the back stack, not just this fragment, then dismisses
                    // and forgets any PopupWindow kept at AppState key 4.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (AppState.getInstance().get(4) != null) {
                        ((PopupWindow) AppState.getInstance().get(4)).dismiss();
                        AppState.getInstance().remove(4);
                    }
                    // Returning true consumes the back key, so the activity's own back handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistTitle = bundle.getString("SELECTED_PLAYLIST_TITLE");
        }
        setupToolbar();
        items = new ArrayList<>();
        adapter = new PlaylistDetailAdapter(getActivity(), this, items, playlistTitle);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_pl_detail);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ListDivider itemDecoration = new ListDivider(getActivity(), ListDivider.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        emptyIcon = (ImageView) getActivity().findViewById(R.id.iv_pl_detail_no_song);
        emptyText = (TextView) getActivity().findViewById(R.id.tv_pl_detail_no_song);
        emptyAdsContainer = (ViewGroup) getActivity().findViewById(R.id.ll_ads_container_empty_pl_detail);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                // Type 0 marks a song row; taps on ad rows are ignored.
                if (AdFactory.getItemType(items, i) == 0) {
                    playSong(i);
                }
            }
        });

        Handler handler = new Handler();
        // Posted so it runs after onViewCreated returns, by which time refreshLayout, which
        // refreshSongs uses, has been assigned below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshSongs();
            }
        });

        // Set up refresh layout
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.srl_pl_detail);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadSongs();
            }
        });
    }

    /**
     * Queues refreshSongs on the calling thread's looper instead of running it in place.
     */
    public void reloadSongs() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshSongs();
            }
        });
    }

    private void refreshSongs() {
        List<Song> songsTemp = loadSongs();

        // loadSongs has already pruned the store, so only surviving songs reach items, with
        // AdFactory's ad entries mixed in.
        if (songsTemp.size() > 0) {
            this.items.clear();
            this.items.addAll(songsTemp);
            AdFactory.addAds(items);
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            emptyAdsContainer.setVisibility(View.GONE);
        } else {
            this.items.clear();
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);

            // While AppConfig.adShowing is true, the icon is hidden, overriding the VISIBLE set
            // just above.
            if (AppConfig.adShowing) {
                emptyIcon.setVisibility(View.GONE);
            } else {
                emptyIcon.setVisibility(View.VISIBLE);
            }

            emptyAdsContainer.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so an emptied playlist also clears its rows; the pull-to-refresh
        // spinner is stopped afterwards.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Drops from the stored playlist every song missing from the list at AppState key 0, matched
     * by id, title and artist, then rereads the store. It also sets the songs field to that list;
     * an empty playlist leaves that field untouched.
     */
    private List<Song> loadSongs() {
        List<Song> songsO, songsN;
        songsO = PlaylistStore.getInstance(getActivity()).getSongs(playlistTitle);
        if (songsO.size() > 0) {
            // This is an unchecked cast, so AppState key 0 must hold a list of Song.
            songs = (List<Song>) AppState.getInstance().get(0);
            boolean removed = false;
            for (int i = 0; i < songsO.size(); i++) {
                Song song = songsO.get(i);
                boolean contains = containsSong(song, songs);
                if (!contains) {
                    removed = true;
                    // Removals go to the store while the loop walks songsO, the store's earlier
                    // result; the store is reread afterwards rather than songsO being edited.
                    PlaylistStore.getInstance(getActivity()).removeSong(song.getId(), playlistTitle);
                }
            }
            if (removed) {
                // For example, with 5 stored songs of which 2 are missing from the key 0 list,
                // removeSong runs twice and this reread returns 3 songs.
                songsN = PlaylistStore.getInstance(getActivity()).getSongs(playlistTitle);
                return songsN;
            } else {
                return songsO;
            }
        }
        return songsO;
    }

    /**
     * A song counts as present only when its id, title and artist all match by equals. A song
     * whose title changed but whose id stayed the same is therefore treated as missing and pruned.
     */
    private boolean containsSong(Song song, List<Song> songs) {
        boolean result = false;
        for (int i = 0; i < songs.size(); i++) {
            Song song_i = songs.get(i);
            if (song.getId().equals(song_i.getId())
                    && song.getTitle().equals(song_i.getTitle())
                    && song.getArtist().equals(song_i.getArtist())) {
                result = true;
                break;
            }
        }

        return result;
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_pl_detail);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The layout's toolbar becomes the action bar; its built-in title is turned off because
        // the custom TextView shows the playlist name.
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set up custom title
        TextView title = (TextView) toolbar.findViewById(R.id.tv_pl_detail_title);
        title.setText(playlistTitle);

        ImageView addSong = (ImageView) toolbar.findViewById(R.id.ib_pl_detail_add);
        addSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                // The playlist title is passed under the same key this fragment reads from its own
                // arguments.
                Intent intent = new Intent(getActivity(), PlaylistAddSongActivity.class);
                intent.putExtra("SELECTED_PLAYLIST_TITLE", playlistTitle);
                startActivity(intent);
            }
        });
        ImageView more = (ImageView) toolbar.findViewById(R.id.ib_pl_detail_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                showMoreMenu(v);
            }
        });
        ImageView back = (ImageView) toolbar.findViewById(R.id.ib_pl_detail_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                // Pops the whole back stack, as the back key does, but does not dismiss a
                // PopupWindow held at key 4.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void shuffleAll() {
        Random random;
        int index;
        if (items != null && items.size() > 0) {
            while (true) {
                random = new Random();
                // Indexes are drawn until one is not a NativeExpressAdView; any entry of another
                // type is then cast to Song. refreshSongs only fills items together with at least
                // one song, so a non-ad entry exists.
                index = random.nextInt(items.size());
                Object object = items.get(index);
                if (!(object instanceof NativeExpressAdView)) {
                    break;
                }
            }
            // Stores mode 3 before playback, the same value playSong checks and stores.
            AppState.getInstance().put(1, 3);
            ((MainActivity) getActivity()).playAndSave((Song) items.get(index), playlistTitle, 3);
        }
    }

    private void showSaveAsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_save_as_playlist);
        // Set up the input
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Prefills the name; for example, a playlist titled "Road Trip" suggests "Copy of Road
        // Trip".
        input.setText("Copy of " + playlistTitle);
        input.setSingleLine();
        input.setPadding(50, 20, 20, 20);
        input.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up; both buttons hide it again through the input's window
        // token.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        builder.setView(input);
        // Set up the buttons
        builder.setPositiveButton(R.string.msg_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = input.getText().toString();
                // AlertDialog buttons dismiss the dialog after this handler runs, so an empty or
                // taken name shows a toast and the dialog must be opened again.
                if (playlistName.isEmpty()) {
                    Toast toast = Toast.makeText(getActivity(), R.string.msg_playlist_name_empty, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The comparison is exact and case-sensitive, so "copy of x" is accepted even
                    // when "Copy of x" exists.
                    if (!playlistNameExists(playlistName)) {
                        PlaylistStore.getInstance(getActivity()).copyPlaylist(playlistTitle, playlistName);
                        Toast.makeText(getActivity(), R.string.msg_playlist_copy_ok, Toast.LENGTH_SHORT).show();
                        // After a successful copy, the whole back stack is popped, which leaves
                        // this detail screen.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        Toast toast = Toast.makeText(getActivity(), R.string.msg_playlist_name_exist, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, whichever button closed the dialog.
                AdFactory.onScreenChanged(getActivity(), false);
            }
        });
        builder.show();
    }

    private void playSong(int i) {
        MainActivity activity = (MainActivity) getActivity();
        // i comes from a click already filtered to type 0, so this entry is a Song.
        Song selectedSong = (Song) items.get(i);
        NotificationData notificationData = (NotificationData) AppState.getInstance().get(2);
        // The value is unboxed from AppState, so key 1 must hold an Integer.
        int mode = (int) AppState.getInstance().get(1);
        // Mode 3 plus an equal id, title and artist in the notification data marks this song as
        // the current one, so only the player screen opens; any mismatch starts playback of the
        // tapped song.
        if (mode == 3
                && selectedSong.getId().equals(notificationData.getSongId())
                && selectedSong.getTitle().equals(notificationData.getTitle())
                && selectedSong.getArtist().equals(notificationData.getArtist())) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            startActivity(intent);
            AdFactory.onScreenChanged(activity, false);
            playerOpened = true;
        } else {
            // Update player mode
            AppState.getInstance().put(1, 3);
            activity.startPlayback(selectedSong, playlistTitle, 3);
        }
    }

    private void showMoreMenu(final View rootView) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, rootView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.ctm_playlist_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.menu_save_as:
                        showSaveAsDialog();
                        break;
                    case R.id.menu_shuffle_all:
                        shuffleAll();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
        // To view the icons
        try {
            // Reaches PopupMenu's private mPopup helper by reflection to force icons to show; any
            // failure is ignored, and the menu then shows without icons.
            Field field = popup.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popup)).setForceShowIcon(true);
        } catch (Exception e) {
        }
        popup.show();
    }

    /**
     * Scans every stored playlist name for an exact match.
     */
    private boolean playlistNameExists(String name) {
        boolean result = false;
        List<Playlist> options = PlaylistStore.getInstance(getActivity()).getPlaylists();
        for (int i = 0; i < options.size(); i++) {
            String pName = options.get(i).getName();
            if (name.equals(pName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void registerEmptyStateListener() {
        // With no items, the icon's visibility follows AppConfig.adShowing, as in refreshSongs.
        if (items.size() <= 0) {
            if (AppConfig.adShowing) {
                emptyIcon.setVisibility(View.GONE);
            } else {
                emptyIcon.setVisibility(View.VISIBLE);
            }
        }
        // Loads an ad into the empty-state container on every call, even when the playlist has
        // songs and the container is hidden.
        AdFactory.loadAd(emptyAdsContainer);
        ((MainActivity) getActivity()).setCallback(new MainActivity.AdCallback() {
            @Override
            public void onReady() {
                // The callback registered with MainActivity hides the icon as soon as an ad is
                // ready.
                emptyIcon.setVisibility(View.GONE);
            }

            @Override
            public void onClosed() {
                // When the ad closes, the icon returns only if the list is still empty.
                if (items.size() <= 0) {
                    emptyIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs synchronously here, on top of the refresh posted from onViewCreated, so returning
        // from PlaylistAddSongActivity shows the store's current songs.
        refreshSongs();
        registerEmptyStateListener();

        // Reset the flag set by PlaylistAddSongActivity
        if(PlaylistAddSongActivity.songsChanged) {
            // The flag is cleared before MainActivity.refreshSongs is called, so each change is
            // handled once.
            PlaylistAddSongActivity.songsChanged = false;
            ((MainActivity) getActivity()).refreshSongs(playlistTitle);
        }
    }
}
