package com.garmerex.offline.mp3.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.fragments.SettingsFragment;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of a run under Robolectric, the app's host: the media store (the stand-in in
 * stubs/) holding songs, MusicServiceLocal's binder for bindService, and a media player that plays
 * the songs' paths.
 */
public class Device {
    public static final int DURATION = 10000;

    /**
     * A fresh device: an empty media store, playable media, a bound service. The app's singletons
     * of an earlier run in this JVM are dropped, as a new process would.
     */
    public static MusicServiceLocal start() throws Exception {
        forget(PlaylistStore.class, "instance");
        forget(SettingsFragment.class, "sInstance");
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return bindService();
    }

    /**
     * A new service instance, handed to every bindService for MusicServiceLocal
     */
    public static MusicServiceLocal bindService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceLocal service = Robolectric.buildService(MusicServiceLocal.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicServiceLocal.class), service.onBind(null));
        return service;
    }

    /**
     * Adds an audio row to the media store and returns its id; music false makes it a ringtone
     */
    public static String addSong(String title, String artist, String album, boolean music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, album.hashCode());
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.DURATION, DURATION);
        values.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        return String.valueOf(ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
