package com.garmerex.offline.mp3.music.data;

import com.garmerex.offline.mp3.music.state.AppState;

/**
 * Sticky events: the last value of each event is kept in AppState, where the lists read it when
 * they redraw. Event 2 (the playing song's NotificationData) is key 2; event 1 (the playing index)
 * is key 3, since key 1 holds the playback mode.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(int event, Object value) {
        AppState.getInstance().put(event == 1 ? 3 : event, value);
    }
}
