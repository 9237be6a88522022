/*
 * Builds the flat row list for a streaming screen from a home response and renders each row
 * according to its integer view type. setHomeData rebuilds all rows in one of two layouts chosen
 * by the list type: the all-streaming layout has a live section, an optional popular-streamers
 * block and a VOD section, while the profile layout has a live message followed by either an empty
 * row or the live and VOD rows. Later pages are spliced in at the load-more row by appendLiveItems
 * or added at the end by appendVodItems, and removeStreaming drops one row; each of these calls
 * notifyDataSetChanged. The two click listeners and sortBy are only read when getView binds rows.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.streaming.streamings.holder.PopularStreamersView;
import com.naver.plug.cafe.ui.streaming.streamings.holder.StreamingViewHolder;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

// 스트리밍 메인 화면 리스트
class StreamingsAdapter extends BaseAdapter {
    /**
     * These constants are both row kinds and ListView view types, so they must stay in the range 0
     * to 9 to fit under the count of 10 returned by getViewTypeCount, because ListView keeps its
     * recycled views per type index.
     */
    private static final int TYPE_LIVE_HEADER = 0;
    private static final int TYPE_VOD_HEADER = 1;
    private static final int TYPE_STREAMING = 2;
    private static final int TYPE_LOAD_MORE = 3;
    private static final int TYPE_POPULAR_TITLE = 4;
    private static final int TYPE_POPULAR_STREAMERS = 5;
    private static final int TYPE_EMPTY = 6;
    private static final int TYPE_PROFILE_EMPTY = 7;
    private static final int TYPE_LIVE_MESSAGE = 8;
    private static final int TYPE_DIVIDER = 9;

    // 리스트의 종류
    private final StreamingsFragmentView.Type type;
    // 리스트 아이템 목록
    private List<StreamingsAdapter.Item> items;
    // 컨텍스트
    private final Context context;
    /**
     * Attached to the load-more button on every bind, so while it is null a freshly bound
     * load-more row has no click handler.
     */
    private View.OnClickListener loadMoreListener;
    private View.OnClickListener sortListener;
    /**
     * Only chooses the label shown on the VOD header; it starts as NEWEST until setHomeData
     * supplies a value.
     */
    private StreamingsFragmentView.SORT_BY sortBy;

    /**
     * @param context 컨텍스트
     * @param type    리스트의 종류
     */
    StreamingsAdapter(Context context, StreamingsFragmentView.Type type) {
        this.context = context;
        this.type = type;
        items = new ArrayList<>();
        sortBy = StreamingsFragmentView.SORT_BY.NEWEST;
    }

    /**
     * 스트리밍 메인 화면 데이터를 설정한다.
     *
     * @param response 데이터
     * @param sortBy   정렬 기준
     */
    void setHomeData(StreamingHomeResponse response, StreamingsFragmentView.SORT_BY sortBy) {
        // sortBy is stored before the rows are rebuilt, so the VOD header bound after
        // notifyDataSetChanged already shows the new sort label.
        this.sortBy = sortBy;
        items.clear();
        // Rows are collected in a separate list and added in one step after the switch; a list
        // type matching neither case leaves the list empty.
        List<Item> addItems = new ArrayList<>();
        switch (type) {
            case ALL_STREAMING:
                // The header shows the server's total count, not the number of rows loaded: a
                // totalCount of 25 with 10 streamings on this page gives a header ending in the
                // formatted 25, 10 streaming rows, and a load-more row if metadata.last is false.
                int inProgressCount = response.live.metadata.totalCount;
                if (inProgressCount == 0) {
                    // 진행중인 스트리밍이 없으면 header와 빈 화면을 붙인다.
                    addItems.add(new Item(TYPE_LIVE_HEADER, GlinkScreenHelper.getString(R.string.live_inprogress)));
                    addItems.add(new Item(TYPE_EMPTY, null));
                } else {
                    addItems.add(new Item(TYPE_LIVE_HEADER, GlinkScreenHelper.getString(R.string.live_inprogress) + " " + CountFormatter.format(context, inProgressCount)));
                    addItems.addAll(toLiveItems(response.live));
                }

                StreamingHomeResponse.StreamingMembers popularStreamer = response.popularStreamer;
                // The popular block is exactly two rows, a title and one row that carries the
                // whole streamer list; it is skipped when popularStreamer is null or has no
                // streamers.
                if (popularStreamer != null && !popularStreamer.streamers.isEmpty()) {
                    addItems.add(new Item(TYPE_POPULAR_TITLE, GlinkScreenHelper.getString(R.string.live_popular_streamer)));
                    addItems.add(new Item(TYPE_POPULAR_STREAMERS, popularStreamer.streamers));
                }

                // Unlike the live section, toVodItems never adds a load-more row, so further VOD
                // pages arrive only through appendVodItems.
                int vodCount = response.vod.metadata.totalCount;
                if (vodCount == 0) {
                    // vod가 없으면 header와 빈 화면을 붙인다.
                    addItems.add(new Item(TYPE_VOD_HEADER, GlinkScreenHelper.getString(R.string.live_end)));
                    addItems.add(new Item(TYPE_EMPTY, null));
                } else {
                    addItems.add(new Item(TYPE_VOD_HEADER, GlinkScreenHelper.getString(R.string.live_end) + " " + CountFormatter.format(context, vodCount)));
                    addItems.addAll(toVodItems(response.vod));
                }
                break;
            case PROFILE_STREAMING:
                // Which message is shown depends only on whether this page of live streamings is
                // empty, not on metadata.totalCount.
                if (response.live.streamings.isEmpty()) {
                    addItems.add(new Item(TYPE_LIVE_MESSAGE, context.getString(R.string.empty_live_message)));
                } else {
                    addItems.add(new Item(TYPE_LIVE_MESSAGE, context.getString(R.string.on_live_message)));
                }
                // When the response is empty, the message row is followed by a single
                // profile-empty row and no streaming rows.
                if (response.isEmpty()) {
                    addItems.add(new Item(TYPE_PROFILE_EMPTY, null));
                } else {
                    // 온에어에서는 스트리밍 목록 앞에 구분선을 추가한다.
                    if (GlinkScreenHelper.isOnAir()) {
                        addItems.add(new Item(TYPE_DIVIDER, null));
                    }
                    addItems.addAll(toLiveItems(response.live));
                    addItems.addAll(toVodItems(response.vod));
                }
                break;
        }
        items.addAll(addItems);
        notifyDataSetChanged();
    }

    /**
     * Wraps each live streaming in a TYPE_STREAMING row and adds a trailing load-more row unless
     * the metadata marks this page as the last one.
     */
    private List<Item> toLiveItems(StreamingsResponse response) {
        List<Item> items = new ArrayList<>();
        for (StreamingsResponse.Streaming streaming : response.streamings) {
            items.add(new Item(TYPE_STREAMING, streaming));
        }
        // 마지막 페이지가 아니면 더보기 아이템을 붙인다.
        if (!response.metadata.last) {
            items.add(new Item(TYPE_LOAD_MORE, null));
        }
        return items;
    }

    /**
     * Wraps each video in a TYPE_STREAMING row; getView and findStreamingItem separate the two
     * data classes with instanceof.
     */
    private List<Item> toVodItems(StreamingVideosResponse response) {
        List<Item> items = new ArrayList<>();
        for (StreamingVideosResponse.StreamingVideo streaming : response.streamingVideos) {
            items.add(new Item(TYPE_STREAMING, streaming));
        }
        return items;
    }

    /**
     * 스트리밍 메인 화면 리스트의 더보기 위치에 진행중인 스트리밍 목록을 추가한다.
     *
     * @param response 데이터
     */
    void appendLiveItems(StreamingsResponse response) {
        // Replaces the first load-more row with the new page, which brings its own load-more row
        // unless it is the last page: with rows [header, s1, s2, more] the row at 3 is removed and
        // s3, s4, more are inserted at 3. With no load-more row the response is ignored and
        // nothing is redrawn.
        int position = findPositionByType(TYPE_LOAD_MORE);
        if (position != -1) {
            items.remove(position);
            items.addAll(position, toLiveItems(response));
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first position with the given view type, or -1 if there is
     * none.
     */
    private int findPositionByType(int targetType) {
        for (int i = 0; i < getCount(); i++) {
            int type = getItemViewType(i);
            if (type == targetType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 스트리밍 메인 화면 리스트의 끝에 vod 목록을 추가한다.
     *
     * @param response 데이터
     */
    void appendVodItems(StreamingVideosResponse response) {
        // Always appends at the very end, where the VOD rows sit in both layouts; any existing
        // empty row and the header count are left as they are.
        items.addAll(items.size(), toVodItems(response));
        notifyDataSetChanged();
    }

    /**
     * 리스트에서 아이템을 제거한다.
     *
     * @param streamingId 스트리밍 id
     */
    void removeStreaming(String streamingId) {
        // Removes only the first matching row, and only when one is found; header counts are not
        // recalculated.
        Item item = findStreamingItem(streamingId);
        if (item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Compares the id against both live streamings and videos; TextUtils.equals treats two nulls
     * as equal, so a null id matches a row whose streamingId is null.
     */
    private Item findStreamingItem(String streamingId) {
        for (Item item : items) {
            if (item.data instanceof StreamingsResponse.Streaming) {
                StreamingsResponse.Streaming streaming = (StreamingsResponse.Streaming) item.data;
                if (TextUtils.equals(streamingId, streaming.streamingId)) {
                    return item;
                }
            } else if (item.data instanceof StreamingVideosResponse.StreamingVideo) {
                StreamingVideosResponse.StreamingVideo video = (StreamingVideosResponse.StreamingVideo) item.data;
                if (TextUtils.equals(streamingId, video.streamingId)) {
                    return item;
                }
            }
        }
        return null;
    }

    void setLoadMoreListener(View.OnClickListener listener) {
        this.loadMoreListener = listener;
    }

    void setSortListener(View.OnClickListener listener) {
        this.sortListener = listener;
    }

    // view type의 개수를 반환한다.
    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, currently 10.
        return 10;
    }

    // view type의 종류를 반환한다.
    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    // 리스트 아이템의 개수를 반환한다.
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public Item getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are inserted or removed.
        return position;
    }

    // position에 해당하는 뷰를 반환한다.
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each branch inflates its own layout only when convertView is null, which relies on
        // ListView handing back only views of the same view type.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_LIVE_HEADER:
            case TYPE_VOD_HEADER:
            case TYPE_POPULAR_TITLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_subtitle, parent, false);
                }
                {
                    // For header and title rows the data is the subtitle String built in
                    // setHomeData.
                    String subtitle = (String) getItemAt(position).data;
                    TextView subTitleView = convertView.findViewById(R.id.subtitle);
                    subTitleView.setText(subtitle);

                    TextView streamingOrder = convertView.findViewById(R.id.streaming_order);
                    View divider = convertView.findViewById(R.id.divider);

                    // 온에어에서는 디바이더가 왼쪽 마진이 있다.
                    DensityUtils.setMargins(divider, GlinkScreenHelper.isOnAir() ? DensityUtils.dpToPx(16.0F) : -1, -1, -1, -1);

                    // This break leaves the outer switch, so a popular title never touches the
                    // sort label's visibility and keeps the layout's default.
                    if (type == TYPE_POPULAR_TITLE) {
                        divider.setVisibility(View.INVISIBLE);
                        break;
                    }
                    if (type == TYPE_VOD_HEADER) {
                        streamingOrder.setVisibility(View.VISIBLE);
                        // Starts with the recent label so any SORT_BY value not listed below still
                        // shows a label.
                        String sortLabel = GlinkScreenHelper.getString(R.string.search_recent);
                        switch (sortBy) {
                            case NEWEST:
                                sortLabel = GlinkScreenHelper.getString(R.string.search_recent);
                                break;
                            case VIEWS:
                                sortLabel = GlinkScreenHelper.getString(R.string.live_vod_sort_viewcount);
                                break;
                        }
                        streamingOrder.setText(sortLabel);
                        // When sortListener is null the sort view keeps whatever listener it
                        // already had.
                        if (sortListener != null)
                            streamingOrder.setOnClickListener(sortListener);
                    } else {
                        streamingOrder.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_STREAMING:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_streaming, parent, false);
                }
                {
                    // The holder is cached in the view's tag, so it is created once per inflated
                    // view and reused when the view is recycled.
                    StreamingViewHolder viewHolder = (StreamingViewHolder) convertView.getTag();
                    if (viewHolder == null) {
                        viewHolder = new StreamingViewHolder(convertView);
                        convertView.setTag(viewHolder);
                    }
                    // Live rows hold a Streaming and VOD rows a StreamingVideo; data of any other
                    // class leaves the holder showing its previous binding.
                    Object data = getItemAt(position).data;
                    if (data instanceof StreamingsResponse.Streaming) {
                        StreamingsResponse.Streaming streaming = (StreamingsResponse.Streaming) data;
                        viewHolder.bind(context, streaming);
                    } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
                        StreamingVideosResponse.StreamingVideo video = (StreamingVideosResponse.StreamingVideo) data;
                        viewHolder.bind(context, video);
                    }
                }
                break;
            case TYPE_LOAD_MORE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_load_more, parent, false);
                }
                // The listener is set again on every bind, so a recycled row always uses the
                // current loadMoreListener.
                convertView.findViewById(R.id.load_more).setOnClickListener(loadMoreListener);
                break;
            case TYPE_POPULAR_STREAMERS:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamers, parent, false);
                }

                {
                    PopularStreamersView popularStreamersView = (PopularStreamersView) convertView.getTag();
                    if (popularStreamersView == null) {
                        popularStreamersView = new PopularStreamersView(context, convertView);
                        convertView.setTag(popularStreamersView);
                    }
                    Object data = getItemAt(position).data;
                    // Unchecked cast; setHomeData puts popularStreamer.streamers here, which is a
                    // list of Streamer.
                    List<StreamingHomeResponse.Streamer> streamers = (List<StreamingHomeResponse.Streamer>) data;
                    popularStreamersView.setStreamers(streamers);
                }
                break;
            case TYPE_EMPTY:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_empty, parent, false);
                }
                break;
            case TYPE_PROFILE_EMPTY:

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_profile_empty, parent, false);
                    TextView textView = convertView.findViewById(R.id.live_empty_text);
                    // The padding is computed only at inflation from the parent's current height:
                    // a 1200 px parent gives 100 px on air or 300 px otherwise, plus 20 dp. A
                    // parent not yet laid out has height 0, leaving only the 20 dp, and recycled
                    // views keep the first value.
                    int addPadding = GlinkScreenHelper.isOnAir() ? parent.getHeight() / 12 : parent.getHeight() / 4;
                    textView.setPadding(0, addPadding + DensityUtils.dpToPx(20.0F), 0, 0);
                }
                break;

            case TYPE_LIVE_MESSAGE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_live_message, parent, false);
                }
                TextView text = convertView.findViewById(R.id.text);
                Object data = getItemAt(position).data;
                // The message string is rendered as HTML; data that is not a String leaves the
                // text unchanged.
                if (data instanceof String) text.setText(Html.fromHtml((String) data));
                break;
            case TYPE_DIVIDER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_divider, parent, false);
                }
                break;
            default:
                // Reached only for a type outside the handled constants, which setHomeData and the
                // append methods never create.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return convertView;
    }

    /**
     * 리스트 아이템 클래스
     */
    static class Item {
        /**
         * One of the TYPE_ constants; data is a String for header, title and live-message rows, a
         * Streaming or StreamingVideo for streaming rows, the streamer list for the popular row,
         * and null for the others.
         */
        public final int type;
        public final Object data;

        Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
