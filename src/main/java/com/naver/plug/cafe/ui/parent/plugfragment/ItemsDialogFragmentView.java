/*
 * Builder collects parallel lists of item names and actions, plus an optional selected index, and
 * build copies them into a new dialog view; show builds one for an activity and passes the class
 * name to attach. onCreateView turns the names into a white, scrolling, vertical list of text
 * rows. The row at selectedIndex gets a distinct colour, bold type and the selected state. Tapping
 * a row calls select with that row's position, which calls dismiss() first and then runs the
 * action at the same index. applyWindowParams sets a fixed-width, content-high, centred window.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.plug.cafe.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing items; tapping one closes it and runs the item's action. The selected item (if
 * any) is marked.
 */
public class ItemsDialogFragmentView extends DialogFragmentView {

    /** Bus event: the item at {@code position} was picked in the dialog known by {@code tag}. */
    public static class ItemSelectedEvent {
        public final String tag;
        public final int position;

        public ItemSelectedEvent(String tag, int position) {
            this.tag = tag;
            this.position = position;
        }
    }

    /**
     * names and actions are parallel: index i of each belongs to the same row, and only
     * Builder.build fills them; -1 marks no row because no row index is negative.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();
    private int selectedIndex = -1;

    public ItemsDialogFragmentView(Context context) {
        super(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        // Width is a fixed 280 dp converted to pixels, while the height wraps the list.
        params.width = DensityUtils.dpToPx(280);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        int padding = DensityUtils.dpToPx(16);
        for (int i = 0; i < names.size(); i++) {
            // A final copy of i is taken so that each row's click listener keeps its own index
            // rather than the loop variable.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(names.get(i));
            item.setTextSize(16);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(i == selectedIndex ? Color.rgb(0x03, 0xC7, 0x5A) : Color.BLACK);
            item.setTypeface(null, i == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
            item.setSelected(i == selectedIndex);
            item.setOnClickListener(v -> select(position));
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scrollView;
    }

    /** Closes the dialog and runs the item's action. */
    public void select(int position) {
        dismiss();
        // A null action is allowed, since addItem accepts any Runnable; tapping that row then only
        // dismisses the dialog.
        Runnable action = actions.get(position);
        if (action != null) {
            action.run();
        }
    }

    /**
     * The builder keeps its own lists, and build copies them into each view. One builder can
     * therefore make several dialogs, and addItem calls after a build leave earlier dialogs
     * unchanged.
     */
    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<Runnable> actions = new ArrayList<>();
        private int selectedIndex = -1;

        public Builder addItem(String name, Runnable action) {
            names.add(name);
            actions.add(action);
            return this;
        }

        /**
         * Any int is accepted; a value outside 0..size-1 marks no row, because onCreateView only
         * compares it with existing row indices.
         */
        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public ItemsDialogFragmentView build(Context context) {
            ItemsDialogFragmentView view = new ItemsDialogFragmentView(context);
            view.names.addAll(names);
            view.actions.addAll(actions);
            view.selectedIndex = selectedIndex;
            return view;
        }

        public ItemsDialogFragmentView show(Activity activity) {
            ItemsDialogFragmentView view = build(activity);
            // Every dialog shown this way is attached with the same tag, the class name.
            view.attach(ItemsDialogFragmentView.class.getName());
            return view;
        }
    }
}
