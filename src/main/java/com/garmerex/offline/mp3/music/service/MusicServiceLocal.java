package com.garmerex.offline.mp3.music.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the songs of one list with a MediaPlayer. Every state change is broadcast with action
 * "ACTION_PLAYER_CHANGE_STATE_ALM" and the state as extra "PLAYER_STATE_ALM"; a song that moves on
 * by itself after completion also sends "ACTION_NEXT_PREV_FROM_SERVICE_ALM".
 */
public class MusicServiceLocal extends Service {
    private static final String PREFS_NAME = "com.garmerex.andlocalmusic.PLAYER_PREF";

    private final LocalBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private PlayerState playerState = PlayerState.IDLE;
    private List<Song> songs = new ArrayList<>();
    private Song currentSong;
    private int currentIndex = -1;
    private String listKey;
    private int listMode;
    private boolean saveEnabled;

    /**
     * Gives bound clients this service
     */
    public class LocalBinder extends Binder {
        public MusicServiceLocal getService() {
            return MusicServiceLocal.this;
        }
    }

    /**
     * Restores the last saved list and song, if any, without playing it: the state stays IDLE.
     * Mode 3 loads a local playlist, any other mode the songs of the key.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String key = prefs.getString("LIST_KEY", null);
        if (key != null) {
            listKey = key;
            listMode = prefs.getInt("LIST_MODE", 0);
            setSongList(listMode == 3 ? PlaylistStore.getInstance(this).getPlaylistSongs(key)
                    : SongRepository.getSongs(this, key));
            int index = indexOf(prefs.getString("SONG_ID", null));
            if (index >= 0) {
                setCurrentSong(songs.get(index));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Keeps a copy of songs; the index of the current song, if any, is looked up again by id
     */
    public void setSongList(List<Song> songs) {
        this.songs = new ArrayList<>(songs);
        if (currentSong != null) {
            currentIndex = indexOf(currentSong.getId());
        }
    }

    public List<Song> getSongList() {
        return songs;
    }

    /**
     * The index becomes the position of the song with the same id in the list, -1 if absent
     */
    public void setCurrentSong(Song song) {
        currentSong = song;
        currentIndex = indexOf(song.getId());
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getListKey() {
        return listKey;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.STARTED;
    }

    /**
     * Position in milliseconds while started or paused, otherwise 0
     */
    public int getCurrentPosition() {
        if (playerState == PlayerState.STARTED || playerState == PlayerState.PAUSED) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Releases the old player and prepares the current song asynchronously; it starts once
     * prepared. On completion the next song of the list plays.
     */
    public void playSong() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(currentSong.getPath());
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            return;
        }
        setState(PlayerState.INITIALIZED);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(PlayerState.STARTED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(PlayerState.ERROR);
                // Handled, so the completion listener is not called
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(PlayerState.COMPLETED);
                playNext();
                sendBroadcast(new Intent("ACTION_NEXT_PREV_FROM_SERVICE_ALM"));
            }
        });
        mediaPlayer.prepareAsync();
        setState(PlayerState.PREPARING);
    }

    public void pausePlayback() {
        if (playerState == PlayerState.STARTED) {
            mediaPlayer.pause();
            setState(PlayerState.PAUSED);
        }
    }

    /**
     * Resumes a paused song; in any other state the current song, if any, plays from the start
     */
    public void resumePlayback() {
        if (playerState == PlayerState.PAUSED) {
            mediaPlayer.start();
            setState(PlayerState.STARTED);
        } else if (currentSong != null) {
            playSong();
        }
    }

    /**
     * Only releases the player, which is allowed in every state, also after an error
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(PlayerState.STOPPED);
    }

    /**
     * Plays the song after the current one, the first after the last
     */
    public void playNext() {
        if (!songs.isEmpty()) {
            playAt(currentIndex + 1 >= songs.size() ? 0 : currentIndex + 1);
        }
    }

    /**
     * Plays the song before the current one, the last before the first
     */
    public void playPrevious() {
        if (!songs.isEmpty()) {
            playAt(currentIndex <= 0 ? songs.size() - 1 : currentIndex - 1);
        }
    }

    /**
     * When enabled, the list key, list mode and song id are saved each time a song starts, so
     * that a new service instance restores them in onCreate
     */
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
    }

    private void playAt(int index) {
        currentSong = songs.get(index);
        currentIndex = index;
        playSong();
    }

    /**
     * Position of the song with this id in the list, -1 if absent
     */
    private int indexOf(String id) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores and broadcasts the new state; on STARTED also saves the session when enabled
     */
    private void setState(PlayerState state) {
        playerState = state;
        if (state == PlayerState.STARTED && saveEnabled) {
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
            editor.putString("LIST_KEY", listKey);
            editor.putInt("LIST_MODE", listMode);
            editor.putString("SONG_ID", currentSong.getId());
            editor.apply();
        }
        Intent intent = new Intent("ACTION_PLAYER_CHANGE_STATE_ALM");
        intent.putExtra("PLAYER_STATE_ALM", state);
        sendBroadcast(intent);
    }
}
