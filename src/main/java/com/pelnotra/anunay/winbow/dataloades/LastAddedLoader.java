/*
 * Picks songs by the media store's DATE_ADDED, which counts seconds, so the cutoff is also in
 * seconds.
 */
package com.pelnotra.anunay.winbow.dataloades;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.anunay.winbow.models.Song;

import java.util.List;

public class LastAddedLoader {

    /**
     * 4 × 7 × 24 × 3600 = 2,419,200 seconds.
     */
    private static final long FOUR_WEEKS_SECONDS = 4 * 7 * 24 * 3600;

    /**
     * Songs added in the last four weeks, newest first.
     */
    public static List<Song> getLastAddedSongs(Context context) {
        // Milliseconds divided by 1000 to match DATE_ADDED; the strict > leaves out a song added
        // exactly at the cutoff.
        long cutoff = System.currentTimeMillis() / 1000 - FOUR_WEEKS_SECONDS;
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.DATE_ADDED + ">?", new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
