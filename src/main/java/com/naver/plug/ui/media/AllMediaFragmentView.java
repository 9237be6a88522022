package com.naver.plug.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.media.allmedia.MediaGridAdapter;
import com.squareup.otto.Subscribe;

/**
 * The grid of the cafe's photos or videos (the menu given), driven by the member or guest
 * presenter PresenterFactory picks when the page is created. It forwards its lifecycle, the grid
 * taps and the viewer's events to the presenter.
 */
public class AllMediaFragmentView extends PlugListFragmentView {

    /**
     * Never null after newInstance.
     */
    private Menu menu;
    private MediaPresenter presenter;

    public AllMediaFragmentView(Context context) {
        super(context);
    }

    public static AllMediaFragmentView newInstance(Context context, Menu menu) {
        AllMediaFragmentView fragment = new AllMediaFragmentView(context);
        // With no menu given, the page shows all images.
        fragment.menu = menu == null ? Menu.allImages(null) : menu;
        return fragment;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view comes from the layout; setEmptyMessage relies on it being set here.
        getListView().setEmptyView(view.findViewById(android.R.id.empty));
        // Created here, so onResume, onPause and refresh depend on onViewCreated having run first.
        presenter = PresenterFactory.createAllMediaPresenter(this);
        // initView builds the grid, so it must come before getListAdapter.
        presenter.initView();
        ListAdapter adapter = presenter.getListAdapter();
        // Taps are wired only when the presenter's adapter is a MediaGridAdapter.
        if (adapter instanceof MediaGridAdapter) {
            ((MediaGridAdapter) adapter).setOnMediaClickListener(media -> presenter.onMediaClick(media));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    /** Sets the icon and the text shown when the list is empty. */
    public void setEmptyMessage(int drawableRes, int stringRes) {
        // Expects the empty view set in onViewCreated.
        View emptyView = getListView().getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.empty_icon)).setImageResource(drawableRes);
        ((TextView) emptyView.findViewById(R.id.empty_message)).setText(stringRes);
    }

    /** Redraws the grid from the data source as it is now. */
    public void updateList() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof MediaGridAdapter) {
            ((MediaGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Back to the top, nothing selected, and the list loaded again from its first page. */
    public void reset() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof MediaGridAdapter) {
            ((MediaGridAdapter) adapter).setSelectedMedia(null);
        }
        // Scrolls to the top before the list is loaded again.
        getListView().setSelection(0);
        presenter.requestMedia();
    }

    /**
     * The viewer reports over the bus; each event is passed to the presenter.
     */
    @Subscribe
    public void onViewerMediaSelected(MediaViewerDialog.MediaSelectedEvent event) {
        presenter.onMediaSelected(event.media);
    }

    @Subscribe
    public void onViewerArticleClick(MediaViewerDialog.ArticleClickEvent event) {
        presenter.onArticleClick(event.media);
    }
}
