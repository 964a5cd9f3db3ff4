/*
 * Lists playlists by name and song count. Positions 0 to 2 are treated as the built-in last-added,
 * recently played and top-tracks lists, and any later position as a stored playlist loaded by its
 * id. Each bind and each tap calls getAlbumArtUri, which loads that list's songs and leaves the
 * count in songCountInt and the first song's album in firstAlbumID. onBindViewHolder and onClick
 * read these fields straight after the call. A tap opens the playlist detail with a type string
 * chosen by the row's position.
 */
package com.pelnotra.anunay.winbow.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.anunay.winbow.R;
import com.pelnotra.anunay.winbow.dataloades.LastAddedLoader;
import com.pelnotra.anunay.winbow.dataloades.PlaylistSongLoader;
import com.pelnotra.anunay.winbow.dataloades.SongLoader;
import com.pelnotra.anunay.winbow.dataloades.TopTracksLoader;
import com.pelnotra.anunay.winbow.models.Playlist;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.NavigationUtils;
import com.pelnotra.anunay.winbow.utils.TimberUtils;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {

    private List<Playlist> arraylist;
    private AppCompatActivity mContext;
    /**
     * Set as a side effect of getAlbumArtUri during binding and on a tap. -1 means that playlist had
     * no songs.
     */
    private long firstAlbumID = -1;
    /**
     * Scratch value written by getAlbumArtUri and read right after it in onBindViewHolder.
     */
    private int songCountInt;

    public PlaylistAdapter(AppCompatActivity context, List<Playlist> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, null);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        Playlist localItem = arraylist.get(i);
        // Must come before the count label below, since this call sets songCountInt; each bind
        // loads the whole song list only to count it.
        getAlbumArtUri(i, localItem.id);
        itemHolder.name_playlist.setText(localItem.name);
        // The Nsongs plural resource chooses the wording for the count, so 1 and 5 can read
        // differently.
        String songCount = TimberUtils.makeLabel(mContext, R.plurals.Nsongs, songCountInt);
        itemHolder.songs_count.setText(songCount);
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView name_playlist, songs_count;

        public ItemHolder(View view) {
            super(view);
            this.name_playlist = (TextView) view.findViewById(R.id.playlist_playlistName);
            this.songs_count = (TextView) view.findViewById(R.id.playlist_noOfSongs);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The navigation type is derived from the row position, so the built-in lists must
            // stay at positions 0 to 2. firstAlbumID is loaded again for this row, as it holds the
            // last bound row's album.
            getAlbumArtUri(getAdapterPosition(), arraylist.get(getAdapterPosition()).id);
            NavigationUtils.navigateToPlaylistDetail(mContext, arraylist.get(getAdapterPosition()).id, firstAlbumID, String.valueOf(name_playlist.getText()), getPlaylistType(getAdapterPosition()));
        }
    }

    /**
     * Position 0 gives "navigate_playlist_lastadded", 1 gives "navigate_playlist_recent", 2 gives
     * "navigate_playlist_toptracks", and 3 or more give "navigate_playlist".
     */
    private String getPlaylistType(int position){
        switch (position){
            case 0:
                return "navigate_playlist_lastadded";
            case 1:
                return "navigate_playlist_recent";
            case 2:
                return "navigate_playlist_toptracks";
            default:
                return "navigate_playlist";
        }
    }

    /**
     * For positions 0 to 2 the id is ignored and a fixed loader is used. It returns the first
     * song's album art URI, "nosongs" for an empty list, or null when mContext is null; in that
     * last case both fields keep their earlier values.
     */
    private String getAlbumArtUri(int position, long id) {
        String albumArtUri = null;

        if (mContext != null) {
            // Reset first, so an empty list leaves -1 rather than the previous row's album.
            firstAlbumID = -1;

            switch (position){
                case 0:
                    List<Song> lastAddedSongs = LastAddedLoader.getLastAddedSongs(mContext);
                    songCountInt = lastAddedSongs.size();
                    if(songCountInt!=0){
                        firstAlbumID = lastAddedSongs.get(0).albumId;
                        albumArtUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    }else{
                        albumArtUri = "nosongs";
                    }
                    break;
                case 1:
                    // The recently played and top-tracks lists come from a TopTracksLoader cursor
                    // that SongLoader turns into songs; only the query type differs.
                    TopTracksLoader recentLoader = new TopTracksLoader(mContext, TopTracksLoader.QueryType.RecentSongs);
                    List<Song> recentsongs = SongLoader.getSongsForCursor(recentLoader.getCursor());
                    songCountInt = recentsongs.size();
                    if(songCountInt!=0){
                        firstAlbumID = recentsongs.get(0).albumId;
                        albumArtUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    }else{
                        albumArtUri = "nosongs";
                    }
                    break;
                case 2:
                    TopTracksLoader topTracksLoader = new TopTracksLoader(mContext, TopTracksLoader.QueryType.TopTracks);
                    List<Song> topsongs = SongLoader.getSongsForCursor(topTracksLoader.getCursor());
                    songCountInt = topsongs.size();
                    if(songCountInt!=0){
                        firstAlbumID = topsongs.get(0).albumId;
                        albumArtUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    }else{
                        albumArtUri = "nosongs";
                    }
                    break;
                default:
                    // Only rows from position 3 on use the playlist's own id to load songs.
                    List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                    songCountInt = playlistsongs.size();
                    if(songCountInt!=0){
                        firstAlbumID = playlistsongs.get(0).albumId;
                        albumArtUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    }else{
                        albumArtUri = "nosongs";
                    }
                    break;
            }
        }
        return albumArtUri;
    }
}
