/*
 * Binds a Post into the post row, with a nested PollHolder for its poll, and sends taps to the
 * Listener. The like state, comment total and poll changes are passed in by the caller rather than
 * read from the Post, so the row shows changes the page made before fresh data arrives. PollHolder
 * works out each choice's shown count and the total from the counts as read plus the votes map,
 * and ArticleAdapter.updatePoll uses the same isVoted to keep a single choice voted. Post images
 * are loaded with Glide and cleared in recycle.
 */
package com.naver.plug.moot.ui.article.holder;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.holder.RecyclableViewHolder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

import java.util.Map;

/**
 * The post row of a Moot post page: writer, board, title, text, images, link snippet, poll, like
 * and comment counts, and the menu button. Taps go to the Listener (the page).
 */
public class PostViewHolder implements RecyclableViewHolder {

    public interface Listener {
        /**
         * voted is the state asked for, the opposite of what the choice shows; the holder is
         * passed back with the poll and choice tapped.
         */
        void votePoll(PollHolder pollHolder, boolean voted, long postNo, Post.Content.Poll poll,
                      Post.Content.Poll.Subject subject);

        void openSnippetLink(Post.Content.Snippet snippet);

        void showArticleMenu(View anchorView);

        void onLikeClicked();

        void openForum(int forumId);

        void openTab(String id, boolean staff);
    }

    private final Context context;
    private final Listener listener;
    final View itemView;
    private final TextView author;
    private final ImageView staffIcon;
    private final TextView date;
    private final TextView board;
    private final TextView title;
    private final TextView text;
    private final LinearLayout images;
    private final View snippet;
    private final TextView snippetTitle;
    private final TextView snippetDescription;
    private final TextView snippetUrl;
    private final TextView like;
    private final TextView commentCount;
    private final PollHolder pollHolder;

    public PostViewHolder(View itemView, Listener listener) {
        this.context = itemView.getContext();
        this.itemView = itemView;
        this.listener = listener;
        author = itemView.findViewById(R.id.post_author);
        staffIcon = itemView.findViewById(R.id.post_staff_icon);
        date = itemView.findViewById(R.id.post_date);
        board = itemView.findViewById(R.id.post_board);
        title = itemView.findViewById(R.id.post_title);
        text = itemView.findViewById(R.id.post_text);
        images = itemView.findViewById(R.id.post_images);
        snippet = itemView.findViewById(R.id.post_snippet);
        snippetTitle = itemView.findViewById(R.id.snippet_title);
        snippetDescription = itemView.findViewById(R.id.snippet_description);
        snippetUrl = itemView.findViewById(R.id.snippet_url);
        like = itemView.findViewById(R.id.post_like);
        commentCount = itemView.findViewById(R.id.post_comment_count);
        // The poll view is found inside this row, and the holder keeps the same Listener for
        // votes.
        pollHolder = new PollHolder(itemView.findViewById(R.id.post_poll), listener);
        // These two taps do not depend on the post, so they are set once here; bind sets the ones
        // that capture the post.
        itemView.findViewById(R.id.post_more).setOnClickListener(listener::showArticleMenu);
        like.setOnClickListener(v -> listener.onLikeClicked());
        itemView.setTag(this);
    }

    /**
     * liked and likeCount are the page's current like state; votes holds the poll choices changed
     * on this page since the post loaded (subject number to voted).
     */
    public void bind(Post post, boolean liked, int likeCount, int totalCommentCount, Map<Long, Boolean> votes) {
        final Post.Author writer = post.getAuthor();
        author.setText(writer == null ? "" : writer.getNickname());
        MootArticleFragmentView.setStaffIconResource(staffIcon, writer == null ? 0 : writer.getMemberLevel());
        author.setOnClickListener(writer == null ? null : v -> listener.openTab(String.valueOf(writer.getUserNo()),
                writer.getMemberLevel() >= 99));
        date.setText(DateUtils.getRelativeTimeSpanString(post.getCreatedAt()));
        // Captures this bind's post, so a reused row opens the board of the post it now shows.
        board.setOnClickListener(v -> listener.openForum((int) post.getBoardNo()));
        title.setText(post.getTitle());

        Post.Content content = post.getContent();
        text.setText(content == null ? "" : content.getText());
        // Cleared first so a reused row does not keep the previous post's images.
        images.removeAllViews();
        if (content != null && content.getImages() != null) {
            for (String url : content.getImages()) {
                ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.moot_item_post_image, images, false);
                images.addView(image);
                // One inflated view per URL, each loaded with fitCenter.
                Glide.with(context).load(url).fitCenter().into(image);
            }
        }

        final Post.Content.Snippet link = content == null ? null : content.getSnippet();
        // Hidden when there is no snippet or its url is empty.
        snippet.setVisibility(link == null || TextUtils.isEmpty(link.getUrl()) ? View.GONE : View.VISIBLE);
        // The card's texts and tap are filled whenever a snippet exists, even while the card is
        // hidden for an empty url.
        if (link != null) {
            snippetTitle.setText(link.getTitle());
            snippetDescription.setText(link.getDescription());
            snippetUrl.setText(link.getUrl());
            snippet.setOnClickListener(v -> listener.openSnippetLink(link));
        }

        // A null poll hides the poll view.
        pollHolder.bind(post.getPostNo(), content == null ? null : content.getPoll(), votes);

        like.setSelected(liked);
        like.setText(context.getString(R.string.article_like_count, likeCount));
        commentCount.setText(context.getString(R.string.article_comment_count, totalCommentCount));
    }

    public PollHolder getPollHolder() {
        return pollHolder;
    }

    @Override
    public void recycle() {
        // Cancels Glide's load for each image view now in the row.
        for (int i = 0; i < images.getChildCount(); i++) {
            Glide.clear(images.getChildAt(i));
        }
    }

    /**
     * The poll of a post: its title, one row per choice (text and votes, selected when voted) and the
     * total. A tap on a choice asks the Listener to vote for it, or to take the vote back.
     */
    public static class PollHolder {

        private final View pollView;
        private final Listener listener;
        private final TextView pollTitle;
        private final LinearLayout subjects;
        private final TextView total;

        PollHolder(View pollView, Listener listener) {
            this.pollView = pollView;
            this.listener = listener;
            pollTitle = pollView.findViewById(R.id.poll_title);
            subjects = pollView.findViewById(R.id.poll_subjects);
            total = pollView.findViewById(R.id.poll_total);
        }

        /**
         * Visibility is set and the rows cleared before the null check, so a reused row with no
         * poll keeps no old choice rows.
         */
        void bind(final long postNo, final Post.Content.Poll poll, Map<Long, Boolean> votes) {
            pollView.setVisibility(poll == null ? View.GONE : View.VISIBLE);
            subjects.removeAllViews();
            if (poll == null) {
                return;
            }
            Context context = pollView.getContext();
            pollTitle.setText(poll.getTitle());
            // Starts at the total as read, and each choice adds its shown count minus its read
            // count. Read total 10, A voted with 4, B with 6, votes {A: false, B: true}: A shows
            // 3, B shows 7, total stays 10; taking back only A gives 9.
            int totalCount = poll.getTotalVoteCount();
            if (poll.getSubjects() != null) {
                for (final Post.Content.Poll.Subject subject : poll.getSubjects()) {
                    final boolean voted = isVoted(subject, votes);
                    int count = voteCount(subject, votes);
                    totalCount += count - subject.getVoteCount();
                    View row = LayoutInflater.from(context).inflate(R.layout.moot_item_poll_subject, subjects, false);
                    ((TextView) row.findViewById(R.id.poll_subject_text)).setText(subject.getText());
                    ((TextView) row.findViewById(R.id.poll_subject_count)).setText(
                            context.getString(R.string.moot_poll_vote_count, count));
                    row.setSelected(voted);
                    // A closed poll still shows its choices and counts, but the rows are disabled.
                    row.setEnabled(!poll.isClosed());
                    // Asks for the opposite of the shown state, so tapping a voted choice takes
                    // the vote back; this is the PollHolder, passed back to the page.
                    row.setOnClickListener(v -> listener.votePoll(this, !voted, postNo, poll, subject));
                    subjects.addView(row);
                }
            }
            total.setText(context.getString(R.string.moot_poll_total, totalCount));
        }

        public static boolean isVoted(Post.Content.Poll.Subject subject, Map<Long, Boolean> votes) {
            // An entry in votes overrides the read flag; with no entry the read flag stands.
            Boolean voted = votes.get(subject.getSubjectNo());
            return voted == null ? subject.isVoted() : voted;
        }

        public static int voteCount(Post.Content.Poll.Subject subject, Map<Long, Boolean> votes) {
            boolean voted = isVoted(subject, votes);
            // The read count already includes the read vote, so it changes only when the shown
            // state differs: read voted with 4 and map false gives 3, read not voted with 6 and
            // map true gives 7.
            if (voted == subject.isVoted()) {
                return subject.getVoteCount();
            }
            return subject.getVoteCount() + (voted ? 1 : -1);
        }
    }
}
