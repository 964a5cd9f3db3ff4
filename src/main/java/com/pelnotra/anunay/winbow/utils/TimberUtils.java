/*
 * Small helpers for song screens: duration text, plural labels, album-art URIs and a confirmed
 * delete. showDeleteDialog is the only path to deleteTracks. deleteTracks turns the ids into songs
 * first, so it has each file's path before it removes the media-store row.
 */
package com.pelnotra.anunay.winbow.utils;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.anunay.winbow.adapters.BaseSongAdapter;
import com.pelnotra.anunay.winbow.dataloades.SongLoader;
import com.pelnotra.anunay.winbow.models.Song;

import java.io.File;
import java.util.Locale;

public class TimberUtils {

    public enum IdType {
        NA
    }

    /**
     * Seconds as m:ss, or as h:mm:ss from one hour on.
     */
    public static String makeShortTimeString(Context context, long secs) {
        // 3725 s gives 1 h, 2 min and 5 s and prints 1:02:05; 215 s gives 0 h and prints 3:35.
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        long rest = secs % 60;
        if (hours == 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d", mins, rest);
        }
        return String.format(Locale.US, "%d:%02d:%02d", hours, mins, rest);
    }

    public static String makeLabel(Context context, int pluralInt, int number) {
        // number is passed twice, once to pick the plural form and once as the format argument
        // that fills in the count.
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static Uri getAlbumArtUri(long albumId) {
        // The album id becomes the last path segment of the album-art base URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Asks before deleting. On confirm the songs' media-store rows and files are deleted and the
     * row at position leaves the adapter's list; cancel changes nothing.
     */
    public static void showDeleteDialog(final Context context, String name, final long[] list,
                                        final BaseSongAdapter adapter, final int position) {
        new AlertDialog.Builder(context)
                .setTitle("Delete song?")
                .setMessage("Are you sure you want to delete " + name + "?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the dialog's click, on the main thread, before the row is taken
                        // out of the adapter.
                        deleteTracks(context, list);
                        // removeSongAt changes the data and notifyItemRemoved then tells the list;
                        // position must still index the same song when the delete is confirmed.
                        adapter.removeSongAt(position);
                        adapter.notifyItemRemoved(position);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void deleteTracks(Context context, long[] list) {
        // Ids missing from the media store are skipped, because makeSongCursorForIds leaves them
        // out.
        for (Song song : SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(context, list))) {
            // File.delete returns false instead of throwing, and the row delete follows in either
            // case.
            new File(song.data).delete();
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.id)});
        }
    }
}
