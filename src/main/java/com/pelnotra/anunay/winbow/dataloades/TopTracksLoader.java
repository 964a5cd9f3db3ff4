/*
 * Turns the app's play history into a song cursor, in one of two orders chosen at construction.
 */
package com.pelnotra.anunay.winbow.dataloades;

import android.content.Context;
import android.database.Cursor;

import com.pelnotra.anunay.winbow.provider.PlayHistory;

/**
 * The played songs from the play history: most recent first, or most played first.
 */
public class TopTracksLoader {

    public enum QueryType {
        TopTracks, RecentSongs
    }

    private final Context context;
    private final QueryType queryType;

    public TopTracksLoader(Context context, QueryType queryType) {
        this.context = context;
        this.queryType = queryType;
    }

    public Cursor getCursor() {
        // TopTracks sorts by play count and breaks ties by the later play, so two songs played 3
        // times each come newest first; RecentSongs sorts by last-played time only.
        String orderBy = queryType == QueryType.TopTracks
                ? PlayHistory.PLAY_COUNT + " DESC, " + PlayHistory.LAST_PLAYED + " DESC"
                : PlayHistory.LAST_PLAYED + " DESC";
        // makeSongCursorForIds keeps the history order and drops ids no longer in the media store.
        return SongLoader.makeSongCursorForIds(context, PlayHistory.getSongIds(context, orderBy));
    }
}
