/*
 * Turns a list key into a list of Song objects. KEY_ALL_SONGS and the artist and album keys become
 * a query on the external audio media store. The query is limited to music, is sorted by title
 * and, for a group key, adds one equality filter. Any other key is handed to PlaylistStore. Each
 * media row is joined to its album picture through a map that getAlbumArts builds with a second
 * query on the albums table.
 */
package com.garmerex.offline.mp3.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads song lists. A list key is KEY_ALL_SONGS, KEY_ARTIST + artist name, KEY_ALBUM + album
 * name, or else the title of a saved playlist.
 */
public class SongRepository {
    public static final String KEY_ALL_SONGS = "ALL_SONGS";
    /**
     * After the prefix, the rest of the key is the exact name to match.
     */
    public static final String KEY_ARTIST = "ARTIST:";
    public static final String KEY_ALBUM = "ALBUM:";

    /**
     * The songs of the list with the given key, sorted by title for media store lists and in
     * insertion order for playlists; never null.
     */
    public static List<Song> getSongs(Context context, String key) {
        // Keeps only rows the media store marks as music. The artist and album filters below are
        // ANDed onto this.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (key.startsWith(KEY_ARTIST)) {
            selection += " AND " + MediaStore.Audio.Media.ARTIST + " = ?";
            // The name goes in as a bound argument, so quotes in it need no escaping. Example:
            // "ARTIST:O'Neil" selects rows whose ARTIST is exactly O'Neil.
            selectionArgs = new String[]{key.substring(KEY_ARTIST.length())};
        } else if (key.startsWith(KEY_ALBUM)) {
            selection += " AND " + MediaStore.Audio.Media.ALBUM + " = ?";
            selectionArgs = new String[]{key.substring(KEY_ALBUM.length())};
        } else if (!key.equals(KEY_ALL_SONGS)) {
            return PlaylistStore.getInstance(context).getSongs(key);
        }

        List<Song> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        // Sorting by TITLE in the query gives the title order. A null cursor gives back the empty
        // list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
        }
        // Built once per call, after the song query has returned a cursor, not once per row.
        Map<String, String> albumArts = getAlbumArts(context);
        while (cursor.moveToNext()) {
            songs.add(new Song(
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    albumArts.get(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
        }
        // Closed only after every row has been read.
        cursor.close();
        return songs;
    }

    /**
     * Album id (as text) to the path of the album's picture, for every album of the media store
     */
    private static Map<String, String> getAlbumArts(Context context) {
        // Keys are album ids read as strings, matching how getSongs reads ALBUM_ID, so the lookup
        // compares equal text.
        Map<String, String> albumArts = new HashMap<>();
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return albumArts;
        }
        while (cursor.moveToNext()) {
            albumArts.put(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART)));
        }
        cursor.close();
        return albumArts;
    }
}
