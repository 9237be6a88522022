/*
 * Binds one Comment into a comment row's views and turns taps into Listener calls. The constructor
 * finds the views once and stores itself as the row's tag, which ArticleAdapter checks to reuse
 * it. bind sets every view and listener again, because a reused row may have shown another
 * comment. A like tap from a guest first goes through a sign-in prompt; the other taps go straight
 * to the Listener.
 */
package com.naver.plug.moot.ui.article.holder;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.article.holder.RecyclableViewHolder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * A comment row of a Moot post page: writer, the comment it answers, text, likes, and the reply and
 * menu buttons. Taps go to the Listener (the page).
 */
public class CommentViewHolder implements RecyclableViewHolder {

    /**
     * Implemented by the page; ArticleAdapter passes its fragment as this listener.
     */
    public interface Listener {
        void toggleCommentLike(long commentNo);

        /**
         * bind always passes update as false for a reply tap.
         */
        void replyToComment(Comment comment, boolean update);

        void showCommentMenu(View anchorView, Comment comment);

        /**
         * id is the writer's user number as text; staff is true for member level 99 or more.
         */
        void openTab(String id, boolean staff);

        boolean isLoggedIn();
    }

    private final Context context;
    private final Listener listener;
    private final TextView author;
    private final ImageView staffIcon;
    private final TextView date;
    private final TextView mention;
    private final TextView text;
    private final TextView like;
    private final View reply;
    private final View more;

    public CommentViewHolder(View itemView, Listener listener) {
        this.context = itemView.getContext();
        this.listener = listener;
        author = itemView.findViewById(R.id.comment_author);
        staffIcon = itemView.findViewById(R.id.comment_staff_icon);
        date = itemView.findViewById(R.id.comment_date);
        mention = itemView.findViewById(R.id.comment_mention);
        text = itemView.findViewById(R.id.comment_text);
        like = itemView.findViewById(R.id.comment_like);
        reply = itemView.findViewById(R.id.comment_reply);
        more = itemView.findViewById(R.id.comment_more);
        // ArticleAdapter reads this tag to reuse the holder for a recycled row.
        itemView.setTag(this);
    }

    /** mentioned: the comment this one answers, when it is on the page (else null). */
    public void bind(final Comment comment, Comment mentioned) {
        final Post.Author writer = comment.getAuthor();
        // With no writer the name is empty, the staff icon gets level 0, and the click listener is
        // cleared so a tap does not open the previous comment's writer.
        author.setText(writer == null ? "" : writer.getNickname());
        MootArticleFragmentView.setStaffIconResource(staffIcon, writer == null ? 0 : writer.getMemberLevel());
        author.setOnClickListener(writer == null ? null : v -> listener.openTab(String.valueOf(writer.getUserNo()),
                writer.getMemberLevel() >= 99));
        // Shown relative to the current time by the platform's DateUtils.
        date.setText(DateUtils.getRelativeTimeSpanString(comment.getCreatedAt()));
        // Shown only for a positive number. The label names the answered comment's writer when
        // that comment and its writer are known, else it is a generic reply label.
        if (comment.getMentionCommentNo() > 0) {
            mention.setVisibility(View.VISIBLE);
            mention.setText(mentioned != null && mentioned.getAuthor() != null
                    ? context.getString(R.string.moot_comment_mention, mentioned.getAuthor().getNickname())
                    : context.getString(R.string.article_reply));
        } else {
            mention.setVisibility(View.GONE);
        }
        text.setText(comment.getText());
        like.setSelected(comment.isLiked());
        like.setText(context.getString(R.string.article_like_count, comment.getLikeCount()));
        // The lambdas capture this comment, so each bind replaces them and a reused row acts on
        // the comment it now shows.
        like.setOnClickListener(v -> likeComment(comment.getCommentNo()));
        reply.setOnClickListener(v -> listener.replyToComment(comment, false));
        more.setOnClickListener(v -> listener.showCommentMenu(v, comment));
    }

    /** A guest is asked to sign in first; the like runs once signed in. */
    private void likeComment(final long commentNo) {
        // commentNo is captured when the tap happens, so the like after sign-in still goes to the
        // tapped comment even if the row has been rebound.
        if (listener.isLoggedIn()) {
            listener.toggleCommentLike(commentNo);
        } else {
            // The like runs only when sign-in reports success; a cancelled prompt does nothing.
            LoginHelper.getInstance().builder(context, success -> {
                if (success) {
                    listener.toggleCommentLike(commentNo);
                }
            }).setMessage(context.getString(R.string.need_login), null).show();
        }
    }

    /**
     * Nothing to release, since this row loads no images.
     */
    @Override
    public void recycle() {
    }
}
