/*
 * Adapts a flat MediaDataSource to a list whose rows each hold spanCount media cells, so row r
 * shows media r*spanCount through r*spanCount+spanCount-1. getCount and getView read the data
 * source on every call and keep no copy of the media. Binding the last row asks for the next page,
 * and the list refreshes through notifyDataSetChanged. The selected media and the click listener
 * are the only state held here, and each cell reads both again whenever it is bound.
 */
package com.naver.plug.ui.media.allmedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.ui.media.MediaDataSource;

/**
 * The media grid as list rows of spanCount cells. Showing the last row asks the data source for
 * its next page. A tap on a cell goes to the click listener; the selected media is framed.
 */
public class MediaGridAdapter extends BaseAdapter {

    public interface OnMediaClickListener {
        void onMediaClick(ArticleMedia media);
    }

    private final Context context;
    /**
     * Cells per row; getCount divides by it, so it has to be at least 1.
     */
    private final int spanCount;
    private final MediaDataSource dataSource;
    private OnMediaClickListener clickListener;
    /**
     * Compared with equals in bindCell; null frames no cell.
     */
    private ArticleMedia selectedMedia;

    public MediaGridAdapter(Context context, int spanCount, MediaDataSource dataSource) {
        this.context = context;
        this.spanCount = spanCount;
        this.dataSource = dataSource;
    }

    public void setOnMediaClickListener(OnMediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ArticleMedia getSelectedMedia() {
        return selectedMedia;
    }

    public void setSelectedMedia(ArticleMedia media) {
        selectedMedia = media;
        // Rebinds the visible rows so the frame moves from the old cell to the new one.
        notifyDataSetChanged();
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public int getCount() {
        // Rounds up so a partly filled last row still counts: 45 media with spanCount 4 gives
        // (45+3)/4 = 12 rows, and 0 media gives 0 rows.
        return (dataSource.getCount() + spanCount - 1) / spanCount;
    }

    /** Empty only once a load has answered with no media, so the empty message waits for it. */
    @Override
    public boolean isEmpty() {
        return !dataSource.needsRefresh() && dataSource.getCount() == 0;
    }

    @Override
    public Object getItem(int position) {
        // The first media of the row; this is null for a row past the end, because getMedia
        // returns null when out of range.
        return dataSource.getMedia(position * spanCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is one this method built earlier, so it already holds spanCount cells and
        // only needs rebinding.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < spanCount; i++) {
                View cell = inflater.inflate(R.layout.item_media_grid_cell, row, false);
                // A width of 0 with weight 1 splits the row evenly among the cells, and each cell
                // keeps the height from its own layout.
                row.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1f));
            }
        }
        for (int i = 0; i < spanCount; i++) {
            // Every cell is bound again, since a recycled row still shows old media. For row 11
            // with spanCount 4 the indexes are 44 to 47, and past the end they give null, which
            // hides those cells.
            bindCell(row.getChildAt(i), dataSource.getMedia(position * spanCount + i));
        }
        // Showing the last row starts the next page. MediaListLoader.loadMore ignores the call
        // while a request is pending, so binding this row again does not send the request twice.
        if (position == getCount() - 1 && dataSource.hasMore()) {
            dataSource.loadMore();
        }
        return row;
    }

    private void bindCell(View cell, final ArticleMedia media) {
        if (media == null) {
            // INVISIBLE keeps the cell's space, so the cells of a short last row keep the same
            // width as full rows.
            cell.setVisibility(View.INVISIBLE);
            // Clears the click handler left by the media this recycled cell showed before.
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        ImageView thumbnail = cell.findViewById(R.id.media_thumbnail);
        Glide.with(context).load(media.getThumbnailUrl()).centerCrop().into(thumbnail);
        cell.findViewById(R.id.media_video_mark).setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        // Sets the cell's selected state, the frame, only for media equal to the selected one.
        cell.setSelected(media.equals(selectedMedia));
        cell.setOnClickListener(v -> {
            // The listener field is read at tap time, so a listener set after binding still gets
            // the tap.
            if (clickListener != null) {
                clickListener.onMediaClick(media);
            }
        });
    }
}
