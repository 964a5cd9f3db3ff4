/*
 * Shows a horizontally scrolling strip of buttons, each with text and an icon, in a PopupWindow.
 * addActionItem records the item in actionItems and adds its view to the strip in the same call,
 * so the position handed to the listener indexes getActionItem. The listener can be set before or
 * after items are added, because each click reads the field when it happens.
 */
package com.pelnotra.anunay.winbow.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.anunay.winbow.models.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup row of action items, each its icon above its title, shown under the anchor view.
 * Clicking an item hands (this, item position, action id) to the listener and closes the popup.
 */
public class QuickAction extends PopupWindow {

    /**
     * The only value setAnimStyle acts on; any other value leaves the window's animation as it
     * was.
     */
    public static final int ANIM_GROW_FROM_CENTER = 3;

    private final Context context;
    /**
     * The strip inside the scroller, with item views appended in the order they are added.
     */
    private final LinearLayout track;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener listener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public QuickAction(Context context) {
        super(context);
        this.context = context;
        track = new LinearLayout(context);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(track);
        setContentView(scroller);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        setFocusable(true);
        // Together with setFocusable, a touch outside the popup dismisses it.
        setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // Taken before the add, so the first item is 0 and each later one gets the previous count;
        // the click handler keeps this value.
        final int pos = actionItems.size();
        actionItems.add(action);

        TextView item = new TextView(context);
        item.setText(action.title);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        item.setPadding(16, 16, 16, 16);
        // The icon is drawn above the text, and a null icon leaves only the text.
        item.setCompoundDrawablesWithIntrinsicBounds(null, action.icon, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click without a listener still closes the popup.
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.actionId);
                }
                dismiss();
            }
        });
        track.addView(item);
    }

    public ActionItem getActionItem(int pos) {
        return actionItems.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void setAnimStyle(int animStyle) {
        if (animStyle == ANIM_GROW_FROM_CENTER) {
            setAnimationStyle(android.R.style.Animation_Dialog);
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
