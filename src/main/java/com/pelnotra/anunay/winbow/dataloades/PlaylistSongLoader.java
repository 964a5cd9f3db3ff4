/*
 * Loads a stored playlist's members as Songs by reusing SongLoader's column layout on the playlist
 * members table.
 */
package com.pelnotra.anunay.winbow.dataloades;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.anunay.winbow.models.Song;

import java.util.List;

public class PlaylistSongLoader {

    /**
     * A stored playlist's songs in play order.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        String[] projection = SongLoader.PROJECTION.clone();
        // Member rows have their own _ID, so column 0 is swapped for AUDIO_ID and
        // getSongsForCursor reads the song's id; clone leaves the shared PROJECTION as it was. No
        // music-only filter is added here.
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection,
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }
}
