package com.pelnotra.anunay.winbow.models;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: the id handed to the click listener, its title and its icon.
 */
public class ActionItem {

    /**
     * Handed to the listener along with the item's position; the two need not match.
     */
    public final int actionId;
    public final String title;
    public final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
