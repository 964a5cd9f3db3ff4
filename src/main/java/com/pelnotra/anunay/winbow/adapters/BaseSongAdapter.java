package com.pelnotra.anunay.winbow.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * The type the song lists share, through which the delete dialog takes a deleted song's row out.
 */
public abstract class BaseSongAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Takes row i out of the adapter's list; the caller sends the change notification.
     */
    public abstract void removeSongAt(int i);
}
