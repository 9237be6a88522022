/*
 * Shows the popular streamers as a horizontal RecyclerView inside a single ListView row. The
 * constructor finds the RecyclerView in the row view and gives it a horizontal LinearLayoutManager
 * and a private adapter; setStreamers copies a new list into that adapter and redraws it. Each
 * streamer holder turns a click into an adapter position, and the adapter looks up the streamer at
 * that position, sends a click statistic with its id and opens that streamer's profile.
 */
package com.naver.plug.cafe.ui.streaming.streamings.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ClickStatistics;

import java.util.ArrayList;
import java.util.List;

public class PopularStreamersView {
    private final RecyclerView recyclerView;
    private final PopularStreamersAdapter adapter;

    public PopularStreamersView(Context context, View itemView) {
        recyclerView = itemView.findViewById(R.id.popular_streamers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PopularStreamersAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the list and redraws every item; StreamingsAdapter calls this each time it binds the
     * popular row.
     */
    public void setStreamers(List<StreamingHomeResponse.Streamer> streamers) {
        adapter.setStreamers(streamers);
        adapter.notifyDataSetChanged();
    }

    private static class PopularStreamersAdapter extends RecyclerView.Adapter<StreamerViewHolder>
            implements StreamerViewHolder.OnStreamerClickListener {

        private Context context;
        private List<StreamingHomeResponse.Streamer> streamers;

        public PopularStreamersAdapter(Context context) {
            this.context = context;
            streamers = new ArrayList<>();
        }

        /**
         * The adapter keeps its own list, cleared first so a new set replaces the old one instead
         * of adding to it, and later changes to the caller's list do not reach it.
         */
        public void setStreamers(List<StreamingHomeResponse.Streamer> streamers) {
            this.streamers.clear();
            this.streamers.addAll(streamers);
        }

        public StreamingHomeResponse.Streamer getStreamer(int position) {
            return streamers.get(position);
        }

        @Override
        public StreamerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamer, parent, false);
            return new StreamerViewHolder(itemView, this);
        }

        @Override
        public void onBindViewHolder(StreamerViewHolder holder, int position) {
            StreamingHomeResponse.Streamer streamer = getStreamer(position);
            holder.bind(context, streamer);
        }

        @Override
        public int getItemCount() {
            return streamers.size();
        }

        @Override
        public void onStreamerClick(int position) {
            // The position comes from getAdapterPosition; the holder drops -1 (an item being
            // removed or rebound), which would make get throw.
            StreamingHomeResponse.Streamer streamer = getStreamer(position);

            // The click statistic is sent before the profile is opened, using the same streamerId
            // for both.
            ClickStatistics.sendClickEvent(JackpotEvent.CLICK.STREAMING_LIST_POPULAR_STREAMER, streamer.streamerId);
            TabsHelper.openProfile(streamer.streamerId, false);
        }
    }

    private static class StreamerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileImage;
        private final View liveBadge;
        private final View liveCircle;
        private final TextView nickname;
        /**
         * The click target passed in at construction; the item click listener below forwards
         * positions to it.
         */
        private OnStreamerClickListener adapter;

        public StreamerViewHolder(View itemView, OnStreamerClickListener adapter) {
            super(itemView);
            this.adapter = adapter;
            profileImage = itemView.findViewById(R.id.streamer_profile);
            liveBadge = itemView.findViewById(R.id.live_on);
            liveCircle = itemView.findViewById(R.id.live_on_circle);
            nickname = itemView.findViewById(R.id.streamer_nickname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position in the adapter, not the
                    // position it had when it was bound.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        StreamerViewHolder.this.adapter.onStreamerClick(position);
                    }
                }
            });
        }

        public void bind(Context context, StreamingHomeResponse.Streamer streamer) {
            // A null streamer leaves the views showing whatever they showed before.
            if (streamer != null) {
                // Glide loads the profile image URL into the view and falls back to the default
                // profile drawable if loading fails.
                Glide.with(context).load(streamer.profileImageUrl)
                        .error(R.drawable.gl_ls_img_profilephoto).into(profileImage);
                // INVISIBLE rather than GONE keeps the badge's space, so the item layout is the
                // same for live and non-live streamers.
                liveBadge.setVisibility(streamer.live ? View.VISIBLE : View.INVISIBLE);
                liveCircle.setVisibility(streamer.live ? View.VISIBLE : View.INVISIBLE);
                nickname.setText(streamer.nickName);
            }
        }

        /**
         * Lets the holder report clicks by position without depending on the adapter class.
         */
        interface OnStreamerClickListener {
            void onStreamerClick(int position);
        }

    }
}
