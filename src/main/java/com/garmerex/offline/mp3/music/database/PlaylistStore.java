package com.garmerex.offline.mp3.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmerex.offline.mp3.music.models.Playlist;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists, kept in the database "playlists.db": table playlists holds the names,
 * table playlist_songs one row per song of a playlist, in insertion order.
 */
public class PlaylistStore extends SQLiteOpenHelper {
    private static PlaylistStore instance;

    private PlaylistStore(Context context) {
        super(context, "playlists.db", null, 1);
    }

    public static synchronized PlaylistStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE playlist_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist TEXT, "
                + "song_id TEXT, title TEXT, artist TEXT, album TEXT, path TEXT, album_art TEXT, duration TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists
    }

    /**
     * Every playlist, ordered by name
     */
    public List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("playlists", new String[]{"name"},
                null, null, null, null, "name");
        while (cursor.moveToNext()) {
            playlists.add(new Playlist(cursor.getString(0)));
        }
        cursor.close();
        return playlists;
    }

    /**
     * The songs of the playlist with the given title, in the order they were added; never null
     */
    public List<Song> getSongs(String title) {
        List<Song> songs = new ArrayList<>();
        String[] columns = {"song_id", "title", "artist", "album", "path", "album_art", "duration"};
        Cursor cursor = getReadableDatabase().query("playlist_songs", columns,
                "playlist = ?", new String[]{title}, null, null, "_id");
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        return songs;
    }

    /**
     * Same as getSongs(key)
     */
    public List<Song> getPlaylistSongs(String key) {
        return getSongs(key);
    }

    /**
     * Deletes every row of the song with the given id from the playlist with the given title
     */
    public void removeSong(String songId, String title) {
        getWritableDatabase().delete("playlist_songs", "playlist = ? AND song_id = ?",
                new String[]{title, songId});
    }

    /**
     * Creates the playlist named to, holding the songs of the playlist named from in the same order
     */
    public void copyPlaylist(String from, String to) {
        List<Song> songs = getSongs(from);
        createPlaylist(to);
        for (int i = 0; i < songs.size(); i++) {
            addSong(to, songs.get(i));
        }
    }

    /**
     * Inserts a playlist with the given name.
     *
     * @return false, changing nothing, when a playlist with that name exists already
     */
    public boolean createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return getWritableDatabase().insertWithOnConflict("playlists", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Appends the song to the playlist with the given title
     */
    public void addSong(String title, Song song) {
        ContentValues values = new ContentValues();
        values.put("playlist", title);
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album", song.getAlbum());
        values.put("path", song.getPath());
        values.put("album_art", song.getAlbumArt());
        values.put("duration", song.getDuration());
        getWritableDatabase().insert("playlist_songs", null, values);
    }
}
