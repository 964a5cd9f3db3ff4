/*
 * Shows one list of songs or playlists in a RecyclerView that fills the screen, and the launching
 * intent's action decides which list. onCreate makes sure the storage read grant is held, either
 * at once or through the permission-result callback, and only then calls loadList. loadList picks
 * a loader and an adapter for the action. The playlist actions go through showPlaylist, which also
 * titles the screen from the name extra, and album and artist lists go through songsWhere. The
 * options menu starts a new instance of this same activity with another action instead of swapping
 * the list in place.
 */
package com.pelnotra.anunay.winbow;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnotra.anunay.winbow.adapters.AlbumDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.ArtistDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.NowPlayingQueueAdapter;
import com.pelnotra.anunay.winbow.adapters.PlaylistAdapter;
import com.pelnotra.anunay.winbow.adapters.PlaylistDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.SongsListAdapter;
import com.pelnotra.anunay.winbow.dataloades.LastAddedLoader;
import com.pelnotra.anunay.winbow.dataloades.PlaylistLoader;
import com.pelnotra.anunay.winbow.dataloades.PlaylistSongLoader;
import com.pelnotra.anunay.winbow.dataloades.SongLoader;
import com.pelnotra.anunay.winbow.dataloades.TopTracksLoader;
import com.pelnotra.anunay.winbow.models.Playlist;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.ExtraFuctions;

import java.util.ArrayList;
import java.util.List;

/**
 * The one screen: a list picked by the intent's action, all songs when it has none of the
 * navigate_ actions.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Intent extras read by loadList and showPlaylist; each id extra reads as -1 when it is
     * absent.
     */
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public static final String EXTRA_PLAYLIST_NAME = "playlist_name";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_ARTIST_ID = "artist_id";

    /**
     * Matched in onRequestPermissionsResult, so only the answer to this request can trigger
     * loadList.
     */
    private static final int REQUEST_READ_STORAGE = 1;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        ExtraFuctions.init(this);
        // Without the grant nothing is loaded now, and loadList waits for a granted result in
        // onRequestPermissionsResult.
        if (ExtraFuctions.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadList();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array or a denial leaves the RecyclerView without an adapter, so
        // the screen stays blank.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadList();
        }
    }

    private void loadList() {
        Intent intent = getIntent();
        // String.valueOf turns a null action into the text "null", which matches no case, so an
        // intent without an action falls to the all-songs default instead of throwing in the
        // switch.
        String action = String.valueOf(intent.getAction());
        // Read for every action but used only by navigate_playlist.
        long playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, -1);
        switch (action) {
            case "navigate_playlist_lastadded":
                showPlaylist(LastAddedLoader.getLastAddedSongs(this));
                break;
            case "navigate_playlist_recent":
                // Recent and top-track lists both come from the app's play history and differ only
                // in sort order; ids no longer in the media store drop out in
                // makeSongCursorForIds.
                showPlaylist(SongLoader.getSongsForCursor(new TopTracksLoader(this, TopTracksLoader.QueryType.RecentSongs).getCursor()));
                break;
            case "navigate_playlist_toptracks":
                showPlaylist(SongLoader.getSongsForCursor(new TopTracksLoader(this, TopTracksLoader.QueryType.TopTracks).getCursor()));
                break;
            case "navigate_playlist":
                // Only this case hands the playlist id to the adapter; the last-added, recent and
                // top-track lists leave it unset.
                showPlaylist(PlaylistSongLoader.getSongsInPlaylist(this, playlistId)).setPlaylistId(playlistId);
                break;
            case "navigate_album":
                long albumId = intent.getLongExtra(EXTRA_ALBUM_ID, -1);
                // Album songs sorted by title through songsWhere; the album id also goes to the
                // adapter.
                recyclerView.setAdapter(new AlbumDetailAdapter(this, songsWhere(MediaStore.Audio.Media.ALBUM_ID, albumId), albumId));
                break;
            case "navigate_artist":
                recyclerView.setAdapter(new ArtistDetailAdapter(this, songsWhere(MediaStore.Audio.Media.ARTIST_ID, intent.getLongExtra(EXTRA_ARTIST_ID, -1))));
                break;
            case "navigate_playlists":
                // The three generated lists lead with ids -1, -2 and -3, followed by the stored
                // playlists sorted by name.
                List<Playlist> playlists = new ArrayList<>();
                playlists.add(new Playlist(-1, "Last Added"));
                playlists.add(new Playlist(-2, "Recently Played"));
                playlists.add(new Playlist(-3, "Top Tracks"));
                playlists.addAll(PlaylistLoader.getPlaylists(this));
                recyclerView.setAdapter(new PlaylistAdapter(this, playlists));
                break;
            case "navigate_nowplaying":
                // The current queue from MusicPlayer, in queue order with repeated ids kept, and
                // songs gone from the media store skipped.
                recyclerView.setAdapter(new NowPlayingQueueAdapter(this, new ArrayList<>(
                        SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(this, MusicPlayer.getQueue())))));
                break;
            default:
                // Every music song, sorted by title.
                recyclerView.setAdapter(new SongsListAdapter(this, SongLoader.getAllSongs(this), false));
        }
    }

    /**
     * Sets the title before attaching, and returns the adapter so that navigate_playlist can give
     * it the playlist id.
     */
    private PlaylistDetailAdapter showPlaylist(List<Song> songs) {
        setTitle(getIntent().getStringExtra(EXTRA_PLAYLIST_NAME));
        PlaylistDetailAdapter adapter = new PlaylistDetailAdapter(this, songs);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Binds id as a selection argument instead of splicing it into the SQL, and makeSongCursor
     * puts the music-only filter in front: for example, column album_id and id 7 give "music
     * filter AND album_id=?" with ? bound to "7".
     */
    private List<Song> songsWhere(String column, long id) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(this, column + "=?",
                new String[]{String.valueOf(id)}, MediaStore.Audio.Media.TITLE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the values onOptionsItemSelected tells apart.
        menu.add(Menu.NONE, 1, Menu.NONE, "Playlists");
        menu.add(Menu.NONE, 2, Menu.NONE, "Queue");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, MainActivity.class);
        // Id 1 opens playlists; every other id, including 2, opens the now-playing queue.
        intent.setAction(item.getItemId() == 1 ? "navigate_playlists" : "navigate_nowplaying");
        // A fresh MainActivity is started for the chosen list, and this one is not finished.
        startActivity(intent);
        return true;
    }
}
