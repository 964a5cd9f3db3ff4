/*
 * Reads the stored media-store playlists into Playlist objects, one for each row, sorted by name.
 */
package com.pelnotra.anunay.winbow.dataloades;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.anunay.winbow.models.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {

    /**
     * The playlists stored in the media store, by name.
     */
    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        // Columns 0 and 1 of this projection are what the loop reads as id and name.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME);
        // A null cursor from the resolver gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return playlists;
    }
}
