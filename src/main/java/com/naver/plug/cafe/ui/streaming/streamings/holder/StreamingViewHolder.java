/*
 * Binds either a live stream or a recorded video into the same row views: thumbnail through Glide,
 * title, nickname and a formatted view count. Both bind overloads go through bindCommon for the
 * shared fields. They differ only in which of the live badge and play time is visible, and in
 * which viewer entry (showOnAir or showVod) a tap calls. Each bind sets both visibilities and
 * replaces the click listener, so the row shows only what the last bind put there.
 */
package com.naver.plug.cafe.ui.streaming.streamings.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.TimeFormatter;

/**
 * One live stream or past video row: thumbnail, LIVE badge or play time, title, streamer and
 * views. A tap opens the viewer on it.
 */
public class StreamingViewHolder {
    private final View itemView;
    private final ImageView thumbnail;
    private final TextView liveBadge;
    private final TextView playTime;
    private final TextView title;
    private final TextView nickname;
    private final TextView info;

    public StreamingViewHolder(View itemView) {
        this.itemView = itemView;
        thumbnail = itemView.findViewById(R.id.streaming_thumbnail);
        liveBadge = itemView.findViewById(R.id.streaming_live_badge);
        playTime = itemView.findViewById(R.id.streaming_play_time);
        title = itemView.findViewById(R.id.streaming_title);
        nickname = itemView.findViewById(R.id.streaming_nickname);
        info = itemView.findViewById(R.id.streaming_info);
    }

    /**
     * Live row: the badge is shown and the play time hidden explicitly, so a row bound earlier as
     * a video keeps no play time.
     */
    public void bind(Context context, final StreamingsResponse.Streaming streaming) {
        bindCommon(context, streaming.thumbnailUrl, streaming.title, streaming.nickName, streaming.viewCount);
        liveBadge.setVisibility(View.VISIBLE);
        playTime.setVisibility(View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is looked up from the tapped view's context when the tap happens,
                // not from the context given to bind.
                StreamingViewerFragment.showOnAir(activityOf(v.getContext()), streaming.streamingId);
            }
        });
    }

    public void bind(Context context, final StreamingVideosResponse.StreamingVideo video) {
        bindCommon(context, video.thumbnailUrl, video.title, video.nickName, video.viewCount);
        liveBadge.setVisibility(View.GONE);
        playTime.setVisibility(View.VISIBLE);
        // playTime is multiplied by 1000 and the product cast to int before formatting, e.g. 75
        // becomes 75000.
        playTime.setText(TimeFormatter.formatDuration((int) (video.playTime * 1000)));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamingViewerFragment.showVod(activityOf(v.getContext()), video.streamingId);
            }
        });
    }

    private void bindCommon(Context context, String thumbnailUrl, String titleText, String nickName, int viewCount) {
        // The stream_thumbnail drawable is shown both while the image loads and when the load
        // fails.
        Glide.with(context).load(thumbnailUrl).placeholder(R.drawable.stream_thumbnail)
                .error(R.drawable.stream_thumbnail).into(thumbnail);
        title.setText(titleText);
        nickname.setText(nickName);
        // The count is first formatted by CountFormatter and then inserted into the live_views
        // string.
        info.setText(context.getString(R.string.live_views, CountFormatter.format(context, viewCount)));
    }

    /** The viewer is shown by the activity under the screens (a themed wrapper is unwrapped). */
    private static Context activityOf(Context context) {
        // Walks down the ContextWrapper chain until an Activity turns up, stopping at a
        // non-wrapper or at a wrapper whose base is itself; if no activity is found, the context
        // given is returned unchanged.
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper
                && ((ContextWrapper) current).getBaseContext() != current) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current instanceof Activity ? current : context;
    }
}
