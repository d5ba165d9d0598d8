/*
 * A plain value holder filled once by the static create factory, since the class has no setters;
 * readers get the title, artist and song id through its getters.
 */
package com.garmerex.offline.mp3.music.models;

/**
 * What is playing now: posted by MainActivity as event 2 and read by the lists
 */
public class NotificationData {
    private String title;
    private String artist;
    private String songId;
    private String listKey;
    private boolean playing;

    /**
     * Assigns each argument directly to a new instance, so every value, null included, is stored
     * as given.
     */
    public static NotificationData create(String title, String artist, String songId, String listKey, boolean playing) {
        NotificationData data = new NotificationData();
        data.title = title;
        data.artist = artist;
        data.songId = songId;
        data.listKey = listKey;
        data.playing = playing;
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getSongId() {
        return songId;
    }
}
