package com.pelnotra.anunay.winbow.widgets;

/**
 * Gives the text of the fast-scroll bubble for a row.
 */
public interface BubbleTextGetter {
    /**
     * pos is the adapter position of the row at the scroller.
     */
    String getTextToShowInBubble(int pos);
}
