/*
 * After the view is created, finds the page's ListView, first by the list id and then by a
 * depth-first search of the layout, and routes row taps to onItemClick. When no ListView exists,
 * listView stays null, setListAdapter does nothing and getListAdapter returns null.
 */
package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A page built around a ListView: the list is the view with id android.R.id.list in the page's
 * layout (else the first ListView in it). Taps on its rows go to onItemClick.
 */
public abstract class PlugListFragmentView extends PlugFragmentView {

    private ListView listView;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View list = view.findViewById(android.R.id.list);
        // The search runs when no view has the id, or when that view is not a ListView.
        listView = list instanceof ListView ? (ListView) list : findListView(view);
        if (listView != null) {
            // Subclasses receive the found list, not the AdapterView parent that the platform
            // passes in.
            listView.setOnItemClickListener((parent, row, position, id) -> onItemClick(listView, row, position, id));
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /** The adapter set with setListAdapter (not a header wrapper). */
    public ListAdapter getListAdapter() {
        if (listView == null) {
            return null;
        }
        ListAdapter adapter = listView.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it returns the adapter that was actually set.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public void onItemClick(ListView listView, View view, int position, long id) {
    }

    /**
     * Depth-first in child order, checking the view itself before its children, so the first
     * ListView met wins, including the root.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
