package com.pelnotra.anunay.winbow.dataloades;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.pelnotra.anunay.winbow.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes song cursors from the media store, music only, and turns them into Songs.
 */
public class SongLoader {

    /**
     * The columns of every song cursor, in the order getSongsForCursor reads them.
     */
    static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA};

    /**
     * Songs from a cursor of song rows; the cursor is closed. A null cursor gives an empty list.
     */
    public static List<Song> getSongsForCursor(Cursor cursor) {
        List<Song> songs = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The indices follow PROJECTION's order; reordering either one breaks the other.
                songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
            }
            // The cursor is spent and closed here; callers must not read it again.
            cursor.close();
        }
        return songs;
    }

    public static List<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null, MediaStore.Audio.Media.TITLE));
    }

    public static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        // Every selection is ANDed onto this: music only, and no empty titles.
        String musicOnly = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection == null ? musicOnly : musicOnly + " AND " + selection, selectionArgs, sortOrder);
    }

    /**
     * A song cursor in the order of ids, which may repeat; ids no longer in the media store are
     * left out.
     */
    public static Cursor makeSongCursorForIds(Context context, long[] ids) {
        // One placeholder per id: ids {5, 9} give "_id IN (?,?)" with args "5" and "9".
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        // IN returns each row once and in the provider's order, so the rows are keyed by id and
        // then laid out in ids order, repeats included.
        Map<Long, Song> songs = new HashMap<>();
        for (Song song : getSongsForCursor(makeSongCursor(context, selection.append(")").toString(), args, null))) {
            songs.put(song.id, song);
        }
        // Built on PROJECTION so getSongsForCursor reads it like any song cursor.
        MatrixCursor sorted = new MatrixCursor(PROJECTION);
        for (long id : ids) {
            Song song = songs.get(id);
            if (song != null) {
                sorted.addRow(new Object[]{song.id, song.albumId, song.title, song.artistName, song.duration, song.data});
            }
        }
        return sorted;
    }
}
