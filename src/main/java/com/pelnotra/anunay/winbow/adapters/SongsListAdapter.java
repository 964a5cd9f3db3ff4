/*
 * Shows a list of Song objects as RecyclerView rows, each with a cleaned-up title, the artist and
 * a short duration. The row whose id matches MusicPlayer's current audio id is highlighted. Each
 * bind builds a seven-item QuickAction popup that opens from the row's arrow button. A switch on
 * the chosen action id then plays, queues, adds to a playlist, sets as ringtone, shares or deletes
 * that row's song, while tapping the row itself plays that song alone. The cached songIDs array
 * mirrors arraylist and is rebuilt whenever the list is replaced or shrinks, so Play All can index
 * it by adapter position.
 */
package com.pelnotra.anunay.winbow.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.anunay.winbow.MusicPlayer;
import com.pelnotra.anunay.winbow.R;
import com.pelnotra.anunay.winbow.dialogs.AddPlaylistDialog;
import com.pelnotra.anunay.winbow.dialogs.PopupWritePermission;
import com.pelnotra.anunay.winbow.models.ActionItem;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.ExtraFuctions;
import com.pelnotra.anunay.winbow.utils.QuickAction;
import com.pelnotra.anunay.winbow.utils.TimberUtils;
import com.pelnotra.anunay.winbow.widgets.BubbleTextGetter;
import com.pelnotra.anunay.winbow.widgets.MusicVisualizer;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class SongsListAdapter extends BaseSongAdapter<SongsListAdapter.ItemHolder> implements BubbleTextGetter{

    /**
     * Set during binding to the row whose song matches the current audio id, and read after
     * playback starts to redraw the row that was highlighted before; it holds the last match
     * bound, so it is only as fresh as the last bind.
     */
    public int currentlyPlayingPosition;
    /**
     * Scratch field for the song being bound, overwritten on every bind; the click handlers
     * therefore read arraylist by adapter position instead of using it.
     */
    private Song localItem;
    private List<Song> arraylist;
    private AppCompatActivity mContext;
    /**
     * Ids in list order, so index n is the id of row n; Play All passes the whole array and uses
     * the row position as the start index.
     */
    private long[] songIDs;
    private Boolean isPlaylist;
    private long playlistId;

    /**
     * Action ids that QuickAction reports back as actionId and that the switch matches on; each
     * must stay distinct.
     */
    private static final int ID_PLAY_NEXT    = 1;
    private static final int ID_PLAY_ALL     = 2;
    private static final int ID_ADD_TO_QUEUE = 3;
    private static final int ID_ADD_TO_PLAYLIST = 4;
    private static final int ID_SET_RINGTONE = 5;
    private static final int ID_SHARE        = 6;
    private static final int ID_DELETE       = 7;


    public SongsListAdapter(AppCompatActivity context, List<Song> arraylist, Boolean isPlaylist) {
        this.arraylist = arraylist;
        mContext = context;
        // getSongIds reads arraylist through getItemCount, so arraylist has to be assigned first;
        // a null list gives an empty array.
        songIDs = getSongIds();
        this.isPlaylist = isPlaylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
        ItemHolder ml = new ItemHolder(v);
        return ml;
    }

    public void setPlaylistId(long id) {
        this.playlistId = id;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        localItem = arraylist.get(i);

        // Lower-cases the title, replaces every run of characters outside a-z and A-Z with one
        // space, trims, then capitalizes each word; for example "01_my-SONG.mp3" becomes " my song
        // mp " then "My Song Mp".
        itemHolder.title.setText(WordUtils.capitalize(localItem.title.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim()));
        // The artist goes through the same cleaning but keeps every word lower case.
        itemHolder.artist.setText(localItem.artistName.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim());
        // Duration is divided by 1000 with integer division before formatting, so 215900 becomes
        // 215.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));


        ActionItem		playNextItem	 = new ActionItem(ID_PLAY_NEXT,	"Play Next",	mContext.getResources().getDrawable(R.drawable.ic_queue_play_next_white_24dp));
        ActionItem		palyallItem      = new ActionItem(ID_PLAY_ALL,	    "Play All",	mContext.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
        ActionItem		addToQueueItem	 = new ActionItem(ID_ADD_TO_QUEUE, "Add\nTo Queue",	mContext.getResources().getDrawable(R.drawable.ic_add_to_queue_white_24dp));
        ActionItem		addToPlaylistItem = new ActionItem(ID_ADD_TO_PLAYLIST, "Add\nTo Playlist",	mContext.getResources().getDrawable(R.drawable.ic_playlist_add_white_24dp));
        ActionItem		setRingtoneItem = new ActionItem(ID_SET_RINGTONE, "SET\nRingtone",	mContext.getResources().getDrawable(R.drawable.ic_set_ringtone_white_24dp));
        ActionItem		shareItem       = new ActionItem(ID_SHARE,	"Share",	mContext.getResources().getDrawable(R.drawable.ic_share_white_24dp));
        ActionItem		deleteItem       = new ActionItem(ID_DELETE,	"Delete",	mContext.getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp));


        // A new popup is built for every bind, and the order of the addActionItem calls below sets
        // the order of the items in it.
        final QuickAction mQuickAction 	= new QuickAction(mContext);

        mQuickAction.addActionItem(playNextItem);
        mQuickAction.addActionItem(palyallItem);
        mQuickAction.addActionItem(addToQueueItem);
        mQuickAction.addActionItem(addToPlaylistItem);
        mQuickAction.addActionItem(setRingtoneItem);
        mQuickAction.addActionItem(shareItem);
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

        // Playing Song indicator
        if (MusicPlayer.getCurrentAudioId() == localItem.id) {
            currentlyPlayingPosition = i;
            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.playing_song));
            if (MusicPlayer.isPlaying()) {
                itemHolder.visualizer.setColor(mContext.getResources().getColor(R.color.playing_song));
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                itemHolder.duration.setVisibility(View.GONE);
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.duration.setVisibility(View.VISIBLE);
            }
        } else {
            itemHolder.title.setTextColor(Color.WHITE);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.duration.setVisibility(View.VISIBLE);
        }
        // Wired after binding so the listeners capture this holder and this bind's popup.
        quickActionClickEvents(mQuickAction, itemHolder);
    }

    private void quickActionClickEvents(final QuickAction mQuickAction, final ItemHolder itemHolder) {
        // The arrow button opens the popup anchored to itself.
        itemHolder.down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.show(v);
            }
        });

        // Each case reads the song by itemHolder.getAdapterPosition() at click time, so it follows
        // rows that moved or were removed since the bind.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);

                switch (actionId) {

                    case ID_PLAY_NEXT: {
                        // Sends only this row's id, with -1 and IdType.NA as the source arguments,
                        // as the queue and play-now calls also do.
                        long ids[] = { arraylist.get(itemHolder.getAdapterPosition()).id };
                        MusicPlayer.playNext(mContext, ids, -1, TimberUtils.IdType.NA);
                        break;
                    }

                    case ID_PLAY_ALL: {
                        // After 100 ms, plays the whole songIDs list starting at the tapped row.
                        // Then, 50 ms later, it redraws the row in currentlyPlayingPosition and
                        // the tapped row, so the old highlight clears and the new one appears once
                        // the player has switched.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.playAll(mContext, songIDs, itemHolder.getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
                                Handler handler2 = new Handler();
                                handler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(currentlyPlayingPosition);
                                        notifyItemChanged(itemHolder.getAdapterPosition());
                                    }
                                }, 50);
                            }
                        }, 100);
                        break;
                    }

                    case ID_ADD_TO_QUEUE: {
                        long id[] = { arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                        break;
                    }

                    case ID_ADD_TO_PLAYLIST: {
                        Song song =  arraylist.get(itemHolder.getAdapterPosition());
                        // The dialog gets the song and is shown through the activity's support
                        // fragment manager under the tag ADD_PLAYLIST.
                        AddPlaylistDialog.newInstance(song).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                    }

                    case ID_SET_RINGTONE: {
                        Song song =  arraylist.get(itemHolder.getAdapterPosition());
                            // From API 23 the settings write is routed through
                            // checkSystemWritePermission; older versions set the ringtone
                            // directly.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                checkSystemWritePermission(song);
                            } else {
                                ExtraFuctions.setRingToneMethod(mContext, song);
                            }
                        break;
                    }

                    case ID_SHARE: {
                        Song song =  arraylist.get(itemHolder.getAdapterPosition());
                        Uri uri = Uri.parse("file:///"+song.data);
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                        break;
                    }

                    case ID_DELETE: {
                        long[] deleteIds =  {arraylist.get(itemHolder.getAdapterPosition()).id};
                        // The confirmation dialog gets the song title and a one-element id array,
                        // along with this adapter and the row position.
                        TimberUtils.showDeleteDialog(mContext,
                                arraylist.get(itemHolder.getAdapterPosition()).title,
                                deleteIds,
                                SongsListAdapter.this,
                                itemHolder.getAdapterPosition());
                        break;
                    }

                }
            }
        });

        mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != arraylist ? arraylist.size() : 0);
    }

    public long[] getSongIds() {
        // One entry per item, in list order, sized from getItemCount so a null list gives length
        // 0.
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Caches the row's views and plays the song when the row itself is tapped.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected TextView title;
        protected TextView artist;
        protected TextView duration;
        protected ImageButton down_arrow;
        private MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_songName);
            this.artist = (TextView) view.findViewById(R.id.song_artistName);
            this.duration = (TextView) view.findViewById(R.id.song_songDuration);
            this.down_arrow = (ImageButton) view.findViewById(R.id.song_expandCollapseBtn);

            this.visualizer = (MusicVisualizer) view.findViewById(R.id.song_visualizer);
            // The whole row is the click target; the arrow button keeps its own listener for the
            // popup.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // After 100 ms, plays only the tapped song, then 50 ms later redraws the previously
            // playing row and this one, as Play All does. An ArrayIndexOutOfBoundsException is
            // printed and the tap is dropped.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long id[] = { arraylist.get(getAdapterPosition()).id };
                        MusicPlayer.playNow(mContext, id, -1, TimberUtils.IdType.NA);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());
                            }
                        }, 50);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String text = "";
        if (arraylist != null) {
            if(arraylist.size() != 0){
                Character ch = arraylist.get(pos).title.charAt(0);
                if(Character.isLetter(ch)){
                    text=Character.toString(ch);
                } else {
                    text="#";
                }
            } else {
                text ="";
            }
        }
        return text;
    }

    /**
     * Swaps in the new list reference and rebuilds songIDs to match. Nothing is notified here, so
     * redrawing is left to the caller.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }

    /**
     * Takes the song at i out of the list, as NowPlayingQueueAdapter does; an index at or past the
     * end is ignored. songIDs is rebuilt so Play All still indexes the rows.
     */
    public void removeSongAt(int i) {
        if (i < arraylist.size())
            arraylist.remove(i);
        songIDs = getSongIds();
    }

    /**
     * Asks Settings.System.canWrite and logs the answer. If writing is allowed it sets the
     * ringtone; otherwise it shows a toast and opens PopupWritePermission, tagged with the popup
     * title string. The API 23 check repeats the caller's test, so before API 23 this method does
     * nothing.
     */
    private void checkSystemWritePermission(Song setRingToneSong) {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean retVal;
            retVal = Settings.System.canWrite(mContext);
            Log.d("ContentValues", "Can Write Settings: " + retVal);
            if (retVal) {
                ExtraFuctions.setRingToneMethod(mContext, setRingToneSong);
            } else {
                Toast.makeText(mContext, "Write not allowed :-(", Toast.LENGTH_LONG).show();
                FragmentManager fm = mContext.getSupportFragmentManager();
                PopupWritePermission dialogFragment = new PopupWritePermission();
                dialogFragment.show(fm, mContext.getString(R.string.popup_writesettings_title));
            }
        }
    }
}
