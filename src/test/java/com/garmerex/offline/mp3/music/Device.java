package com.garmerex.offline.mp3.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.utils.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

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
        AppConfig.nativeAdShown = false;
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

    /**
     * MainActivity started and resumed, with its service bound
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller;
    }

    /**
     * Runs what the main thread has due within the next ms milliseconds
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first view of that type under root, depth first
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof AutoCloseable) {
            ((AutoCloseable) field.get(null)).close();
        }
        field.set(null, null);
    }
}
