/*
 * Keeps the index of the shown item and redraws the image, play button, counter and previous/next
 * state through showMedia. All five buttons share one listener created for this dialog. The source
 * gets a listener from MediaViewerDismissListener when the view is created and loses it on
 * dismiss. ArticleClickEvent and MediaSelectedEvent go out through BusProvider. newInstance is the
 * only place that sets from, mediaSource and currentIndex. onViewCreated reads all three, so it
 * must run after they are set.
 */
package com.naver.plug.cafe.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.viewer.media.MediaSource;
import com.naver.plug.cafe.util.bus.BusProvider;

/**
 * Full-screen viewer of a media list (MediaSource), opened at one item: shows the image (a video's
 * thumbnail with a play button that opens the video), pages with previous/next, and closes with
 * its close button, Back or when the source asks (its list reloaded). Opened from the media grid
 * it has an article button; on close it tells the grid the item last shown.
 */
public class MediaViewerDialog extends DialogFragmentView {

    /**
     * Where the viewer was opened from; only ALL_MEDIA shows the article button.
     */
    public enum From {
        ALL_MEDIA,
        PROFILE,
        ARTICLE
    }

    /** Posted when the viewer closes: the item it showed last. */
    public static class MediaSelectedEvent {
        public final ArticleMedia media;

        public MediaSelectedEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    /** Posted when the article button is tapped (the viewer has closed). */
    public static class ArticleClickEvent {
        public final ArticleMedia media;

        public ArticleClickEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    private From from;
    private MediaSource mediaSource;
    /**
     * Index into mediaSource; it moves only when showMedia finds an item, so it stays on the last
     * item actually shown.
     */
    private int currentIndex;

    private ImageView imageView;
    private View playButton;
    private TextView counterView;
    private View prevButton;
    private View nextButton;

    public MediaViewerDialog(Context context) {
        super(context);
    }

    public static MediaViewerDialog newInstance(Context context, From from, MediaSource mediaSource, int currentIndex) {
        MediaViewerDialog dialog = new MediaViewerDialog(context);
        dialog.from = from;
        dialog.mediaSource = mediaSource;
        dialog.currentIndex = currentIndex;
        return dialog;
    }

    public void show(String tag) {
        attach(tag);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_media_viewer, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.media_viewer_image);
        playButton = view.findViewById(R.id.media_viewer_play);
        counterView = view.findViewById(R.id.media_viewer_counter);
        prevButton = view.findViewById(R.id.media_viewer_prev);
        nextButton = view.findViewById(R.id.media_viewer_next);
        View articleButton = view.findViewById(R.id.media_viewer_article);
        articleButton.setVisibility(from == From.ALL_MEDIA ? View.VISIBLE : View.GONE);

        View.OnClickListener clickListener = MediaViewerClickListener.create(this);
        for (View button : new View[]{playButton, prevButton, nextButton, articleButton,
                view.findViewById(R.id.media_viewer_close)}) {
            button.setOnClickListener(clickListener);
        }
        mediaSource.setListener(MediaViewerDismissListener.create(this));
        showMedia(currentIndex);
    }

    private void showMedia(int index) {
        // When the source gives no item for the index, nothing changes, currentIndex included.
        ArticleMedia media = mediaSource.getMedia(index);
        if (media == null) {
            return;
        }
        currentIndex = index;
        // For a video only its thumbnail is loaded here; the video itself opens through the play
        // button.
        Glide.with(getContext()).load(media.isVideo() ? media.getThumbnailUrl() : media.getUrl())
                .fitCenter().into(imageView);
        playButton.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        // The counter is 1-based: index 0 of 5 items reads as 1 and 5.
        counterView.setText(getString(R.string.media_viewer_counter, index + 1, mediaSource.getCount()));
        // With 5 items, index 0 disables previous and index 4 disables next; with a single item
        // both are disabled.
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < mediaSource.getCount() - 1);
    }

    public ArticleMedia getCurrentMedia() {
        return mediaSource.getMedia(currentIndex);
    }

    void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.media_viewer_prev) {
            showMedia(currentIndex - 1);
        } else if (id == R.id.media_viewer_next) {
            showMedia(currentIndex + 1);
        } else if (id == R.id.media_viewer_close) {
            dismiss();
        } else if (id == R.id.media_viewer_article) {
            // The item is read before dismiss, and its event is posted after the viewer has
            // closed.
            ArticleMedia media = getCurrentMedia();
            dismiss();
            BusProvider.post(new ArticleClickEvent(media));
        } else if (id == R.id.media_viewer_play) {
            playVideo(getCurrentMedia());
        }
    }

    private void playVideo(ArticleMedia media) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(media.getUrl()), "video/*");
        // NEW_TASK lets startActivity work even when getContext() is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /** The source asked to close (its list changed). */
    void onMediaClosed() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The source is detached so it no longer calls into a closed viewer.
        mediaSource.setListener(null);
        ArticleMedia media = getCurrentMedia();
        // When getMedia returns null for the last index, no selection event is posted.
        if (media != null) {
            BusProvider.post(new MediaSelectedEvent(media));
        }
    }
}
