package com.garmerex.offline.mp3.music.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the screens: 0 the device's songs, 1 the playback mode, 2 the playing song's
 * NotificationData, 3 the playing index, 4 an open PopupWindow
 */
public class AppState {
    private static final AppState instance = new AppState();
    private final Map<Integer, Object> values = new HashMap<>();

    private AppState() {
        // Mode 0, all songs, until a list is chosen
        values.put(1, 0);
    }

    public static AppState getInstance() {
        return instance;
    }

    public Object get(int key) {
        return values.get(key);
    }

    public void put(int key, Object value) {
        values.put(key, value);
    }

    public void remove(int key) {
        values.remove(key);
    }
}
