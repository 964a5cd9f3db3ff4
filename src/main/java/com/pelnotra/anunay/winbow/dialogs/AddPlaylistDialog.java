/*
 * Offers the stored playlists in a list dialog and appends the given song to whichever playlist is
 * tapped. Only the song id is kept, in the fragment arguments, so a recreated fragment still has
 * it. The playlist list is loaded again each time the dialog is built. The append reads the
 * highest play order in the members table and inserts the song one past it.
 */
package com.pelnotra.anunay.winbow.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.pelnotra.anunay.winbow.dataloades.PlaylistLoader;
import com.pelnotra.anunay.winbow.models.Playlist;
import com.pelnotra.anunay.winbow.models.Song;

import java.util.List;

/**
 * Lists the stored playlists; the one chosen gets the song at its end.
 */
public class AddPlaylistDialog extends DialogFragment {

    private static final String SONG_ID = "song_id";

    public static AddPlaylistDialog newInstance(Song song) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        args.putLong(SONG_ID, song.id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // names[i] pairs with playlists.get(i), so the tapped index which picks the matching
        // playlist id.
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(getActivity());
        CharSequence[] names = new CharSequence[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Add to playlist")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToPlaylist(playlists.get(which).id, getArguments().getLong(SONG_ID));
                    }
                })
                .create();
    }

    private void addToPlaylist(long playlistId, long songId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Asks for max(play_order) as a computed column of this playlist's members.
        Cursor cursor = getActivity().getContentResolver().query(members,
                new String[]{"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"}, null, null, null);
        // Stays 0 when the query gives no cursor or no row.
        int playOrder = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Members with play orders 0, 1 and 2 give 3 for the new song.
                playOrder = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        // Inserted through the same members URI, so the row joins this playlist.
        getActivity().getContentResolver().insert(members, values);
    }
}
