/*
 * Shows the songs of one playlist in a RecyclerView list and handles what the user does with each
 * row. Binding fills in the title, artist and duration. It also highlights the row whose song id
 * matches the player's current audio id. Tapping a row plays that song, and the down arrow opens a
 * menu of seven song actions. The songIDs array mirrors the list order and is rebuilt whenever the
 * list changes, so Play All can start at a row's index. The field currentlyPlayingPosition lets a
 * tap refresh both the old and the new highlighted row.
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

/**
 * The adapter also implements BubbleTextGetter, which gives a fast-scroll bubble the first letter
 * of a row's title.
 */
public class PlaylistDetailAdapter
        extends BaseSongAdapter<PlaylistDetailAdapter.ItemHolder> implements BubbleTextGetter {

    /**
     * The host activity supplies resources, the support FragmentManager for dialogs, and
     * startActivity for the share chooser.
     */
    private AppCompatActivity mContext;
    private List<Song> arraylist;
    private long playlistId;
    /**
     * Holds the index of the last bound row whose song was playing, so a later tap can redraw that
     * row and clear its highlight.
     */
    public int currentlyPlayingPosition;
    /**
     * Song ids in the same order as arraylist, for example [7, 3, 9] for three songs;
     * MusicPlayer.playAll indexes into it by row position.
     */
    private long[] songIDs;
    /**
     * Holds the song of the most recent onBindViewHolder call and is overwritten on every bind.
     */
    private Song localItem;

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView artist;
        protected TextView duration;
        protected ImageButton down_arrow;
        private MusicVisualizer visualizer;
        protected ImageView albumArt;
        protected ImageView popupMenu;


        /**
         * Looks up the row's views once and makes the whole row clickable; the down arrow gets its
         * listener later, on each bind.
         */
        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.playlist_item_detail_songName);
            this.artist = (TextView) view.findViewById(R.id.playlist_item_detail_artistName);
            this.duration = (TextView) view.findViewById(R.id.playlist_item_detail_songDuration);
            this.down_arrow = (ImageButton) view.findViewById(R.id.playlist_item_detail_expandCollapseBtn);
            this.visualizer = (MusicVisualizer) view.findViewById(R.id.playlist_item_detail_visualizer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The Handler is created on the UI thread, where click callbacks run, so its runnables
            // post back to the main looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The position is read when the runnable runs, 100 ms after the tap, so it
                        // reflects any list changes made in between.
                        long id[]= {(arraylist.get(getAdapterPosition())).id};
                        MusicPlayer.playNow(mContext,id,-1, TimberUtils.IdType.NA);
                        Handler handler = new Handler();
                        // After a further 50 ms, the previously highlighted row and the tapped row
                        // are redrawn so each one's colour and visualizer follow the new current
                        // audio id.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());
                            }
                        },50);
                    }
                    catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            },100);
        }
    }

    /**
     * The ids are computed here, so Play All works before any updateDataSet call.
     */
    public PlaylistDetailAdapter(AppCompatActivity context, List<Song> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        songIDs=getSongIds();
    }

    @Override
    public PlaylistDetailAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist_detail, null);
        ItemHolder ml = new ItemHolder(v);
        return ml;
    }

    public void setPlaylistId(long id){
        playlistId=id;
    }

    /**
     * Menu action ids; the QuickAction listener receives them back as actionId, and the switch in
     * quickActionClickEvents dispatches on them.
     */
    private static final int ID_PLAY_NEXT = 1;
    private static final int ID_PLAY_ALL = 2;
    private static final int ID_ADD_TO_QUEUE = 3;
    private static final int ID_ADD_TO_PLAYLIST = 4;
    private static final int ID_SET_RINGTONE=5;
    private static final int ID_SHARE=6;
    private static final int ID_DELETE=7;

    @Override
    public void onBindViewHolder(final PlaylistDetailAdapter.ItemHolder itemHolder, final int i) {
        // The bound song is read by the bind index i; click handlers instead read
        // getAdapterPosition at click time.
        localItem = arraylist.get(i);
        // Letters only are kept: for example, "Don't Stop (Remix)" becomes "don t stop remix "
        // after lowercasing and replacing each run of non-letters with a space, then "Don T Stop
        // Remix" after trim and capitalize. The artist line gets the same cleanup but is not
        // capitalized.
        itemHolder.title.setText(WordUtils.capitalize(localItem.title.toLowerCase().replaceAll("[^a-zA-Z]+"," ").trim()));
        itemHolder.artist.setText(localItem.artistName.toLowerCase().replaceAll("[^a-zA-Z]+"," ").trim());
        // Song durations are in milliseconds; 215000 becomes 215 seconds before formatting.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext,localItem.duration/1000));

        ActionItem playNextItem	= new ActionItem(ID_PLAY_NEXT, "Play Next", mContext.getResources().getDrawable(R.drawable.ic_queue_play_next_white_24dp));
        ActionItem palyallItem	= new ActionItem(ID_PLAY_ALL, "Play All", mContext.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
        ActionItem addToQueueItem = new ActionItem(ID_ADD_TO_QUEUE, "Add\nTo Queue", mContext.getResources().getDrawable(R.drawable.ic_add_to_queue_white_24dp));
        ActionItem addToPlaylistItem	= new ActionItem(ID_ADD_TO_PLAYLIST, "Add\nTo Playlist", mContext.getResources().getDrawable(R.drawable.ic_playlist_add_white_24dp));
        ActionItem setRingtoneItem= new ActionItem(ID_SET_RINGTONE, "SET\nRingtone", mContext.getResources().getDrawable(R.drawable.ic_set_ringtone_white_24dp));
        ActionItem shareItem	= new ActionItem(ID_SHARE, "Share", mContext.getResources().getDrawable(R.drawable.ic_share_white_24dp));
        ActionItem deleteItem= new ActionItem(ID_DELETE, "Delete", mContext.getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp));

        // A fresh menu is built on every bind, so a recycled holder never keeps the actions of its
        // previous song.
        final QuickAction mQuickAction 	= new QuickAction(mContext);
        mQuickAction.addActionItem(playNextItem);
        mQuickAction.addActionItem(palyallItem);
        mQuickAction.addActionItem(addToQueueItem);
        mQuickAction.addActionItem(addToPlaylistItem);
        mQuickAction.addActionItem(setRingtoneItem);
        mQuickAction.addActionItem(shareItem);
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);


            // Both branches set colour and visibility explicitly, because a recycled holder may
            // still show the state of the song it last displayed.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                currentlyPlayingPosition = i;
                itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.playing_song));
                // The visualizer replaces the duration only while playback is running; a paused
                // current song keeps its highlight colour but shows its duration.
                if (MusicPlayer.isPlaying()) {
                    itemHolder.visualizer.setColor(mContext.getResources().getColor(R.color.playing_song));
                    itemHolder.visualizer.setVisibility(View.VISIBLE);
                    itemHolder.duration.setVisibility(View.GONE);
                } else {
                    itemHolder.visualizer.setVisibility(View.GONE);
                    itemHolder.duration.setVisibility(View.VISIBLE);
                }
            }
            else {
                itemHolder.title.setTextColor(Color.WHITE);
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.duration.setVisibility(View.VISIBLE);
            }

        quickActionClickEvents(mQuickAction,itemHolder);


    }

    /**
     * Wires the down arrow to open the menu and maps each action id to a player call or dialog.
     * Every case looks up the song by the holder's current adapter position, not by the index it
     * was bound with.
     */
    private void quickActionClickEvents(final QuickAction mQuickAction,final ItemHolder itemHolder) {
        itemHolder.down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.show(v);
            }
        });

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                switch (actionId){
                    case ID_PLAY_NEXT:
                        long[] ids= {arraylist.get(itemHolder.getAdapterPosition()).id};
                        // playNext receives the single song id; playNow, playNext and addToQueue
                        // all receive it as a one-element array.
                        MusicPlayer.playNext(mContext,ids,-1, TimberUtils.IdType.NA);
                        break;
                    case ID_PLAY_ALL:
                        Handler handler = new Handler();
                        // Uses the same 100 ms delay and 50 ms row refresh as a row tap, but
                        // starts the whole playlist at this row's index in songIDs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.playAll(mContext,songIDs,itemHolder.getAdapterPosition(),-1, TimberUtils.IdType.NA,false);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(currentlyPlayingPosition);
                                        notifyItemChanged(itemHolder.getAdapterPosition());
                                    }
                                },50);
                            }
                        },100);
                        break;
                    case ID_ADD_TO_QUEUE:
                        long[] id={arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.addToQueue(mContext,id,-1, TimberUtils.IdType.NA);

                        break;
                    case ID_ADD_TO_PLAYLIST:
                        // The dialog gets the Song object itself, and the tag "ADD_PLAYLIST"
                        // identifies it in the activity's fragment manager.
                        AddPlaylistDialog addDialog = AddPlaylistDialog.newInstance(arraylist.get(itemHolder.getAdapterPosition()));
                        addDialog.show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                    case ID_SET_RINGTONE:
                        Song setRingToneSong= (arraylist.get(itemHolder.getAdapterPosition()));

                        // From Android M on, setting a ringtone needs the user-granted
                        // write-settings permission, so that path goes through the permission
                        // check first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkSystemWritePermission(setRingToneSong);
                        } else {
                            ExtraFuctions.setRingToneMethod(mContext,setRingToneSong);
                        }
                        break;
                    case ID_SHARE:
                        Song shareSong=arraylist.get(itemHolder.getAdapterPosition());
                        // A file URI is built from the song's stored path and sent as EXTRA_STREAM
                        // with an audio MIME type through a chooser.
                        Uri uri = Uri.parse("file:///" + shareSong.data);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(share, "Share Sound File"));
                        break;
                    case ID_DELETE:

                        // The dialog receives the song's id, its title, this adapter and the row
                        // position, so it can act on this row after the user confirms.
                        long[] deleteIds= {arraylist.get(itemHolder.getAdapterPosition()).id};
                        TimberUtils.showDeleteDialog(mContext,arraylist.get(itemHolder.getAdapterPosition()).title,
                                deleteIds,PlaylistDetailAdapter.this,itemHolder.getAdapterPosition());
                        break;
                    default:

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
        // A null list counts as empty, so getSongIds and the bubble text also cope with no data.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Copies each song's id in list order; an empty or null list gives an array of length 0.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Returns an empty string when there are no songs; otherwise it returns the title's first
        // character if that is a letter, and "#" for anything else, so "2 Step" yields "#".
        String textToShow="";
        if(arraylist!=null && arraylist.size()!=0) {
            Character c = arraylist.get(pos).title.charAt(0);
            if (Character.isLetter(c))
                textToShow = Character.toString(c);
            else
                textToShow = "#";
        }
        return textToShow;
    }

    /**
     * Swaps the backing list and rebuilds songIDs to match it; it does not notify the RecyclerView
     * itself.
     */
    public void updateDataSet(List<Song> arraylist){
        this.arraylist=arraylist;
        songIDs=getSongIds();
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
     * Settings.System.canWrite exists only from API 23, hence the version guard. If the permission
     * is missing, the user gets a toast and a PopupWritePermission dialog, and no ringtone is set.
     */
    private void checkSystemWritePermission(Song ringToneSong) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(mContext);
            Log.d("ContentValues", "Can Write Settings: " + retVal);
            if (retVal) {
                ExtraFuctions.setRingToneMethod(mContext, ringToneSong);
            } else {
                Toast.makeText(mContext, "Write not allowed :-(", Toast.LENGTH_LONG).show();
                FragmentManager fm = mContext.getSupportFragmentManager();
                PopupWritePermission dialogFragment = new PopupWritePermission();
                // The dialog's fragment tag is taken from the popup_writesettings_title string
                // resource.
                dialogFragment.show(fm,mContext.getString(R.string.popup_writesettings_title));

            }
        }
    }
}
