package com.pelnotra.anunay.winbow.utils;

import android.view.View;

// This is an interface dealing with click listeners

public interface RecyclerViewClickListener{
    /**
     * Called with the clicked view and its adapter position.
     */
    void recyclerViewListClicked(View v, int position);
}
