package com.garmerex.offline.mp3.music.models;

/**
 * One audio file of the device's media store
 */
public class Song {
    private final String id;
    private final String title;
    private final String artist;
    private final String album;
    private final String path;
    /**
     * Path of the album's picture, or null when the media store has none
     */
    private final String albumArt;
    /**
     * Length in milliseconds, as text
     */
    private final String duration;

    public Song(String id, String title, String artist, String album, String path, String albumArt, String duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.albumArt = albumArt;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getDuration() {
        return duration;
    }
}
