/*
 * Shows a popup list of single-choice rows at a given screen position. setItems inflates one
 * checked-text row per PopupItem into a vertical LinearLayout, which a non-focusable PopupWindow
 * holds. show places that window over the activity's decor view at the stored x and y. Tapping a
 * row first dismisses the window and then runs that item's action.
 */
package com.taldevio.util.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A small list of choices shown at a screen position (the map type menu); the checked one is
 * marked, and a tap closes the list and runs the choice.
 */
public class ActionPopup {

    public static class PopupItem {
        final String title;
        final boolean checked;
        final Runnable action;

        public PopupItem(String title, boolean checked, Runnable action) {
            this.title = title;
            this.checked = checked;
            this.action = action;
        }
    }

    private final Activity activity;
    private final PopupWindow window;
    private final LinearLayout list;
    /**
     * These are not final because updatePosition can change them; the new values take effect only
     * at the next show.
     */
    private int x, y;

    public ActionPopup(Activity activity, int x, int y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xff303030);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void updatePosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setItems(PopupItem[] items) {
        // Clearing first makes a repeated call replace the rows instead of adding to them.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final PopupItem item : items) {
            // The row is inflated with the list as parent but not attached, so it gets the list's
            // layout params; addView then attaches it at the bottom.
            CheckedTextView row = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, list, false);
            row.setText(item.title);
            row.setChecked(item.checked);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing before the action means the popup is already closed even if the
                    // action throws or takes long.
                    dismiss();
                    item.action.run();
                }
            });
            list.addView(row);
        }
    }

    public void show() {
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
