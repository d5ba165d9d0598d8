/*
 * Shows the player screen and keeps it in step with the bound MusicServiceLocal. onCreate puts a
 * PlayerFragment and a PlaylistFragment into their frames. onStart binds the service and registers
 * a receiver for the service's two broadcast actions, and onStop undoes both. When the binder
 * arrives, the list gets the service's songs and updatePlayingSong pushes the current song and
 * play state into both fragments. Each broadcast and each song picked in the list repeats that
 * update. musicService is set on connection and cleared on disconnection and in onStop.
 */
package com.garmerex.offline.mp3.music.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.garmerex.offline.mp3.music.fragments.PlayerFragment;
import com.garmerex.offline.mp3.music.fragments.PlaylistFragment;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.musicplayer.mp3player.totalmusic.R;

/**
 * The player screen: the playing song's art (PlayerFragment) over the playing list
 * (PlaylistFragment); a song chosen in the list plays
 */
public class PlayerActivity extends AppCompatActivity implements PlaylistFragment.PlaylistListener {
    private PlayerFragment playerFragment;
    private PlaylistFragment playlistFragment;
    private MusicServiceLocal musicService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the service object from its LocalBinder. The list is filled only here, so it
            // stays empty until binding finishes.
            musicService = ((MusicServiceLocal.LocalBinder) service).getService();
            playlistFragment.setSongs(musicService.getSongList());
            updatePlayingSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * Follows the service's state changes and its moves to the next song
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before the binding completes finds no service and is
            // ignored.
            if (musicService != null) {
                updatePlayingSong();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerFragment = new PlayerFragment();
        playlistFragment = new PlaylistFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_player, playerFragment)
                .replace(R.id.fl_playing_list, playlistFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running. musicService is filled later
        // by the connection callback, not during this call.
        bindService(new Intent(this, MusicServiceLocal.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PLAYER_CHANGE_STATE_ALM");
        filter.addAction("ACTION_NEXT_PREV_FROM_SERVICE_ALM");
        registerReceiver(playerReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters and unbinds in the reverse of onStart's order. musicService is cleared by
        // hand because onServiceDisconnected is not called for a normal unbind.
        unregisterReceiver(playerReceiver);
        unbindService(serviceConnection);
        musicService = null;
    }

    @Override
    public void onSongSelected(Song song) {
        // Makes the chosen song current and starts it, then redraws at once instead of waiting for
        // the service's broadcast.
        musicService.setCurrentSong(song);
        musicService.playSong();
        updatePlayingSong();
    }

    /**
     * Shows the service's current song: its art, spinning while it plays, and its mark in the list
     */
    private void updatePlayingSong() {
        playerFragment.setSong(this, musicService.getCurrentSong());
        playerFragment.setSpinning(musicService.isPlaying());
        playlistFragment.refreshList();
    }
}
