/*
 * Hosts the player views and routes their buttons: close, chat toggle and chat refresh go to the
 * PlayerListener, report goes to the presenter, and the mini button runs enterMiniMode. The view
 * fields are package-visible so StreamingPlayerPresenter can write into them. They are assigned in
 * onViewCreated and are null until then. The presenter may arrive before or after the view:
 * setPresenter calls onViewReady when the view already exists, and onViewCreated calls it when the
 * presenter is already set. onPause, onResume and onDestroyView are forwarded to the presenter as
 * pause, resume and release.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The player part of the viewer: the video, its title bar (close, mini mode, chat on/off, chat
 * refresh, report) and, for videos, the playback controls. StreamingPlayerPresenter fills it.
 */
public class StreamingPlayerFragment extends Fragment {

    /**
     * Every call site checks the listener for null, so without one the close, refresh and mini
     * buttons do nothing.
     */
    public interface PlayerListener {
        void onClose();

        void onChattingVisibilityChanged(boolean on);

        void onChattingRefresh();

        void onReloadVideo();

        /**
         * Receives the tap view of the small window and a Runnable that restores the full player;
         * the listener decides when to run it.
         */
        void onMiniMode(View tapView, Runnable action);
    }

    private PlayerListener playerListener;
    private StreamingPlayerPresenter presenter;
    /**
     * The chat flag lives only in this fragment instance; the toggle flips it, and mini mode
     * restores the chat to it.
     */
    private boolean chattingOn = true;

    VideoView videoView;
    TextView titleView;
    TextView infoView;
    View liveBadge;
    View topBar;
    View tapView;

    public static StreamingPlayerFragment newInstance() {
        return new StreamingPlayerFragment();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    PlayerListener getPlayerListener() {
        return playerListener;
    }

    /** The presenter binds the views now if they exist, else when they are created. */
    void setPresenter(StreamingPlayerPresenter presenter) {
        this.presenter = presenter;
        if (getView() != null) {
            // The view already exists, so onViewCreated has already run and will not bind again;
            // binding happens here instead.
            presenter.onViewReady(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.streaming_video);
        titleView = view.findViewById(R.id.player_title);
        infoView = view.findViewById(R.id.player_info);
        liveBadge = view.findViewById(R.id.player_live_badge);
        topBar = view.findViewById(R.id.player_top_bar);
        tapView = view.findViewById(R.id.player_tap_view);

        view.findViewById(R.id.player_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (playerListener != null) {
                    playerListener.onClose();
                }
            }
        });
        final View chattingToggle = view.findViewById(R.id.player_chatting_toggle);
        // The toggle's activated state is set from the field, so a newly created view shows the
        // current chat state.
        chattingToggle.setActivated(chattingOn);
        chattingToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The flag and icon flip even without a listener, so the two stay in step.
                chattingOn = !chattingOn;
                chattingToggle.setActivated(chattingOn);
                if (playerListener != null) {
                    playerListener.onChattingVisibilityChanged(chattingOn);
                }
            }
        });
        view.findViewById(R.id.player_chatting_refresh).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (playerListener != null) {
                    playerListener.onChattingRefresh();
                }
            }
        });
        view.findViewById(R.id.player_report).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (presenter != null) {
                    presenter.report();
                }
            }
        });
        view.findViewById(R.id.player_mini).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                enterMiniMode();
            }
        });

        // A presenter set before the view was created binds now.
        if (presenter != null) {
            presenter.onViewReady(view);
        }
    }

    /**
     * Hides the bars and the chat and hands the viewer the tap view of the small window; tapping it
     * restores the bars and the chat as they were.
     */
    void enterMiniMode() {
        if (playerListener == null) {
            return;
        }
        // Mini mode never changes chattingOn itself; it only tells the listener false, so the
        // state to restore is taken here.
        final boolean chattingWasOn = chattingOn;
        topBar.setVisibility(View.GONE);
        playerListener.onChattingVisibilityChanged(false);
        tapView.setVisibility(View.VISIBLE);
        playerListener.onMiniMode(tapView, new Runnable() {
            @Override
            public void run() {
                // Restoring clears any touch and click listeners set on the tap view during mini
                // mode, then hides it, so it takes no taps until the next mini mode.
                tapView.setOnTouchListener(null);
                tapView.setOnClickListener(null);
                tapView.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                playerListener.onChattingVisibilityChanged(chattingWasOn);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // Playback is stopped through the presenter before the view is torn down.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroyView();
    }
}
