/*
 * Shows a live stream or VOD in a borderless, transparent dialog. The static show methods replace
 * any viewer that is already open. onCreate reads the type and id from the arguments, and
 * onViewCreated fetches the WatchingStreaming before it adds the child player and chat fragments
 * with their presenters. The player fragment calls back through PlayerListener to close the
 * viewer, toggle or refresh the chat, reload the video, or shrink into a small non-focusable mini
 * window; PictureInPictureClickListener calls exitMiniMode to bring it back. Like events from the
 * bus play the like animation only between onResume and onPause, while the fragment is registered.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.parent.dialog.PopupBuilder;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.streaming.chatting.event.ChatEvent;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming.Type;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

public class StreamingViewerFragment extends BaseDialogFragment
        implements StreamingPlayerFragment.PlayerListener {

    private WatchingStreaming streaming;
    private Type streamingType;
    private String streamId;
    private StreamingPlayerPresenter streamingPresenter;
    private ChattingPresenter chattingPresenter;
    private View chattingView;
    private Point miniModePoint;
    private LikeSurfaceView likeAnimationView;

    /**
     * The two argument keys written here are the ones onCreate reads back, so viewers should be
     * created through this method.
     */
    public static StreamingViewerFragment newInstance(Type streamingType, String streamId) {
        StreamingViewerFragment fragment = new StreamingViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.naver.glink.ARG_STREAMING_TYPE", streamingType);
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void showOnAir(Context context, final String streamId) {
        showViewer(context, Type.STREAMING, streamId);
    }

    public static void showVod(Context context, final String streamId) {
        showViewer(context, Type.VIDEO, streamId);
    }

    private static void showViewer(Context context, Type streamingType, final String streamId) {
        FragmentManager fm = StreamingDialogHelper.fragmentManagerOf(context);
        // Any viewer already shown under the shared tag is dismissed first, so at most one viewer
        // is open under that tag in this fragment manager.
        if (fm.findFragmentByTag("streaming-viewer-fragment") != null) {
            ((StreamingViewerFragment) fm.findFragmentByTag("streaming-viewer-fragment")).dismiss();
        }

        // Adding the transaction to the back stack lets the back button pop the dialog.
        FragmentTransaction ft = fm.beginTransaction().addToBackStack("streaming-viewer-fragment");
        newInstance(streamingType, streamId).show(ft, "streaming-viewer-fragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts and reads expect the arguments set by newInstance; without a Bundle
        // getArguments returns null and this line fails.
        streamingType = (Type) getArguments().getSerializable("com.naver.glink.ARG_STREAMING_TYPE");
        streamId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The no-title feature must be requested before the dialog's content is set, which is
            // why it is done while the dialog is being built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // No dim amount, a transparent background and a cleared FLAG_DIM_BEHIND keep the app
            // behind fully visible around the viewer.
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Top-left gravity makes the window's x and y offsets from that corner, the frame that
            // miniModePoint and the saved mini position use.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            // FLAG_WATCH_OUTSIDE_TOUCH gives the window ACTION_OUTSIDE events for touches that
            // land outside it.
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The keyboard is kept hidden and does not resize the layout when it opens.
            window.setSoftInputMode(window.getAttributes().softInputMode
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full layout is applied on every start, so after a restart the dialog opens full
        // size, unless it is in mini mode (not focusable), which keeps its small window.
        if ((getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            adjustDialogLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_streaming_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");

        super.onViewCreated(view, savedInstanceState);

        chattingView = view.findViewById(R.id.streaming_chatting);
        likeAnimationView = view.findViewById(R.id.streaming_like_animation_layout);

        loadStreaming();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (likeAnimationView != null) {
            likeAnimationView.start();
        }
        sendEnterEvent();
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    private void sendEnterEvent() {
        // A type other than the two handled here sends no enter event.
        if (streamingType == Type.STREAMING) {
            ClickStatistics.sendSceneEnter(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_ONAIR, streamId);
        } else if (streamingType == Type.VIDEO) {
            ClickStatistics.sendSceneEnter(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_VOD, streamId);
        }
    }

    @Override
    public void dismiss() {
        // likeAnimationView is set in onViewCreated; a viewer dismissed before then has none.
        if (likeAnimationView != null) likeAnimationView.stop();
        super.dismiss();
    }

    /**
     * Fetches first, then calls itself again with the result, so player and chat setup happen only
     * after streaming is set. An error without a message shows the general error text.
     */
    private void loadStreaming() {
        if (streaming == null) {
            StreamingApi.fetchWatchingStreaming(
                    getActivity(),
                    streamingType,
                    streamId,
                    new StreamingApi.StreamingCallback() {
                        @Override
                        public void onLoaded(@NonNull WatchingStreaming loaded) {
                            streaming = loaded;
                            loadStreaming();
                        }

                        @Override
                        public void onError(@NonNull PlugError error) {
                            showError(error);
                        }
                    }
            );
        } else {
            // Player first, then chat; both read the streaming field this branch requires to be
            // set.
            setupPlayer();
            setupChatting();
        }
    }

    private void showError(PlugError error) {
        // On confirm the whole viewer is dismissed, so a failed fetch never leaves an empty player
        // open.
        AlertDialogFragmentView.alert(getActivity(), error.hasErrorMessage() ? error.errorMessage : getString(R.string.error_general))
                .setOnConfirmListener(new AlertDialogFragmentView.AlertDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StreamingViewerFragment.this.dismiss();
                    }
                })
                .show();
    }

    private void setupPlayer() {
        // Looks for a player fragment the child manager has already restored before adding a new
        // one, so a restored viewer does not get two players.
        StreamingPlayerFragment playerFragment = (StreamingPlayerFragment) getChildFragmentManager().findFragmentById(R.id.streaming_viewer);
        if (playerFragment == null) {
            playerFragment = StreamingPlayerFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_viewer, playerFragment)
                    .commitAllowingStateLoss();
        }
        // The listener and presenter are set again even on a reused fragment, because the
        // presenter needs the newly fetched streaming.
        playerFragment.setPlayerListener(this);
        streamingPresenter = new StreamingPlayerPresenter(getActivity(), playerFragment, streaming);
    }

    private void setupChatting() {
        ChattingFragment chattingFragment = (ChattingFragment) getChildFragmentManager().findFragmentById(R.id.streaming_chatting);
        if (chattingFragment == null) {
            // Reuses a chat fragment the child manager has restored, as setupPlayer does for the
            // player.
            chattingFragment = ChattingFragment.newInstance(false);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_chatting, chattingFragment)
                    .commit();
        }
        chattingPresenter = new ChattingPresenter(getActivity(), chattingFragment, streaming);
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void onChattingVisibilityChanged(boolean on) {
        chattingView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChattingRefresh() {
        // Depends on setupChatting having run; before streaming loads, chattingPresenter is null.
        chattingPresenter.refresh();
    }

    @Subscribe
    public void onChatEvent(ChatEvent event) {
        if (event.isLike) {
            // Only like events animate; other chat events are ignored here.
            likeAnimationView.showLike(event.likeCount);
        }
    }

    @Override
    public void onReloadVideo() {
        // Fetches the video again by id and swaps in a fresh VIDEO WatchingStreaming, which the
        // presenter then takes via updateStreaming.
        StreamingApi.requestVideo(streamId)
                .execute(getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        onVideoLoaded((StreamingVideoResponse) response);
                    }

                    public void onVideoLoaded(@NonNull StreamingVideoResponse response) {
                        streaming = new WatchingStreaming(response);
                        streamingPresenter.updateStreaming(streaming);
                    }
                });
    }

    @Override
    public void onMiniMode(View tapView, Runnable action) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // A non-focusable window gets no key input, and touches outside it go to the windows
            // behind, so the app stays usable under the mini player.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            int margin = DensityUtils.dpToPx(4);
            // The first time, the mini window sits 4 dp from the top-left corner; after that it
            // returns to the position exitMiniMode saved.
            if (miniModePoint == null) {
                miniModePoint = new Point(margin, margin);
            }

            tapView.setOnClickListener(null); // 기존 클릭리스너 삭제
            PopupBuilder.with(getDialog()).margin(margin).onClick(PictureInPictureClickListener.create(this, action)).attach(tapView);
            // 176 × 99 dp is close to a 16:9 frame for the mini player.
            setWindowBounds(miniModePoint.x, miniModePoint.y, DensityUtils.dpToPx(176), DensityUtils.dpToPx(99));

            if (likeAnimationView != null) {
                likeAnimationView.setMinimized(true);
            }
        }
    }

    final void exitMiniMode() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Clearing the flag makes the window focusable again; onStart uses the same flag to
            // decide whether to apply the full layout.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            WindowManager.LayoutParams params = window.getAttributes();
            // Saves where the mini window was before the full layout replaces the window bounds,
            // so the next onMiniMode reopens it there.
            miniModePoint = new Point(params.x, params.y);
            adjustDialogLayout();

            if (likeAnimationView != null) {
                likeAnimationView.setMinimized(false);
            }
        }
    }
}
