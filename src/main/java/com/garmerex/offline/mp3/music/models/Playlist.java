package com.garmerex.offline.mp3.music.models;

/**
 * A playlist saved by the user, known by its name
 */
public class Playlist {
    private final String name;

    public Playlist(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
