/*
 * Keeps a small SQLite table of played songs in its own database file, apart from the media store.
 * songPlayed makes sure a row exists, then raises its count and time; getSongIds reads the ids
 * back in an order the caller gives. Each call opens a fresh helper and closes it before
 * returning.
 */
package com.pelnotra.anunay.winbow.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own play history: one row a song with how often and when it was last played.
 */
public class PlayHistory extends SQLiteOpenHelper {

    public static final String PLAY_COUNT = "play_count";
    public static final String LAST_PLAYED = "last_played";

    private PlayHistory(Context context) {
        // The file is play_history.db at version 1, and onCreate makes the table the first time
        // the file is opened.
        super(context, "play_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL,"
                + " last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void songPlayed(Context context, long songId) {
        PlayHistory history = new PlayHistory(context);
        SQLiteDatabase db = history.getWritableDatabase();
        // Makes sure a row with count 0 and time 0 exists and is ignored when the song is already
        // there, so the UPDATE below finds exactly one row: a first play goes from 0 to 1, a third
        // from 2 to 3.
        db.execSQL("INSERT OR IGNORE INTO history VALUES (?, 0, 0)", new Object[]{songId});
        db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = ? WHERE song_id = ?",
                new Object[]{System.currentTimeMillis(), songId});
        history.close();
    }

    /**
     * The played songs' ids, ordered by orderBy (PLAY_COUNT or LAST_PLAYED, with DESC).
     */
    public static long[] getSongIds(Context context, String orderBy) {
        PlayHistory history = new PlayHistory(context);
        Cursor cursor = history.getReadableDatabase().query("history", new String[]{"song_id"},
                null, null, null, null, orderBy);
        // Sized from the row count before reading, so the loop fills every slot.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        history.close();
        return ids;
    }
}
