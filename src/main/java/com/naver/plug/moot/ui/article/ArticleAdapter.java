/*
 * Turns a loaded post and pages of its comments into list rows of three view types. It keeps the
 * page's own like state, poll vote changes and comment total apart from the Post as read, so taps
 * show at once. setPost resets those from a fresh response, addComments merges a page in, and the
 * single add, update and remove calls edit the list in place. Row positions are worked out on each
 * call from whether a post row and a previous-comments row exist, so getCount, getItemViewType and
 * getItem all go through firstCommentPosition and must agree. getView reuses the holder kept in a
 * row's tag and hands taps to the fragment.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLogin;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.CommentViewHolder;
import com.naver.plug.moot.ui.article.holder.PostViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a Moot post page. At top level: the post, then a "previous comments" row while older
 * comment pages exist, then the comments, oldest first. In Replies: the comments only. Comment
 * pages are merged by comment number, so a page loaded again replaces its rows instead of adding
 * them twice, and an older page goes before the newer ones.
 */
class ArticleAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 3, so these must stay within 0 to 2.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_PREVIOUS = 1;
    private static final int TYPE_COMMENT = 2;

    private final Context context;
    private final MootArticleFragmentView fragment;
    private final boolean isTopLevel;

    /**
     * Null until setPost; while null there is no post row and getArticle falls back to the
     * fragment's ids.
     */
    private Post post;
    /**
     * Page copies of the post's like state. setLiked changes these, never the Post.
     */
    private boolean liked;
    private int likeCount;
    /** Poll choices changed on this page since the post loaded: subject number to voted. */
    private final Map<Long, Boolean> votes = new HashMap<>();
    /**
     * Sorted by comment number after each addComments; addComment appends at the end without
     * sorting.
     */
    private final List<Comment> comments = new ArrayList<>();
    private int totalCommentCount;
    /**
     * Only ever true at top level, so Replies never shows the previous-comments row.
     */
    private boolean hasPreviousComments;

    ArticleAdapter(Context context, MootArticleFragmentView fragment, boolean isTopLevel) {
        this.context = context;
        this.fragment = fragment;
        this.isTopLevel = isTopLevel;
    }

    void setPost(MootResponses.MootBoardPostResponse response) {
        // The post menu compares its writer with the signed-in user's Moot number: read it now.
        MootLogin.refresh();
        // response.data must be non-null, since the next lines read it; its like and comment
        // counts replace the page's copies.
        post = response.data;
        liked = post.isLiked();
        likeCount = post.getLikeCount();
        totalCommentCount = post.getCommentCount();
        // votes are changes against the poll as read, so they are dropped once fresh counts
        // arrive; kept, they would override the new voted flags.
        votes.clear();
        notifyDataSetChanged();
    }

    /** The post's board and number (from the page's arguments while the post is not loaded). */
    ArticleItem getArticle() {
        return post != null ? ArticleItem.of(post) : new ArticleItem(fragment.menuId, fragment.articleId, null);
    }

    boolean isLiked() {
        return liked;
    }

    void setLiked(boolean liked) {
        // Only a real change moves the count: liked false with 5 likes, setLiked(true) gives 6,
        // and a second setLiked(true) leaves 6.
        if (this.liked != liked) {
            this.liked = liked;
            likeCount += liked ? 1 : -1;
            notifyDataSetChanged();
        }
    }

    void updatePoll(PostViewHolder.PollHolder pollHolder, boolean voted, long postNo,
                    Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // Updates for any other post are ignored.
        if (post != null && post.getPostNo() == postNo) {
            // One choice per user: a vote moves from the choice voted before.
            if (voted && poll.getSubjects() != null) {
                for (Post.Content.Poll.Subject other : poll.getSubjects()) {
                    if (other.getSubjectNo() != subject.getSubjectNo()
                            && PostViewHolder.PollHolder.isVoted(other, votes)) {
                        votes.put(other.getSubjectNo(), false);
                    }
                }
            }
            // Taking a vote back (voted false) changes only this choice.
            votes.put(subject.getSubjectNo(), voted);
            notifyDataSetChanged();
        }
    }

    void addComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        // Keyed by comment number: a comment already shown is replaced by the response's one with
        // the same number, and new ones are added. Sorting then sets the order whatever order
        // pages come in.
        Map<Long, Comment> merged = new LinkedHashMap<>();
        for (Comment comment : comments) {
            merged.put(comment.getCommentNo(), comment);
        }
        for (Comment comment : response.data) {
            merged.put(comment.getCommentNo(), comment);
        }
        comments.clear();
        comments.addAll(merged.values());
        Collections.sort(comments, (a, b) -> Long.compare(a.getCommentNo(), b.getCommentNo()));
        // The total comes from the caller, not from the merged list's size.
        totalCommentCount = totalCount;
        // Only this response's paging decides, so loading the oldest page hides the
        // previous-comments row.
        hasPreviousComments = isTopLevel && response.paging != null && response.paging.hasPreviousPage();
        notifyDataSetChanged();
    }

    /**
     * Leaves totalCommentCount as it is.
     */
    void clearComments() {
        comments.clear();
        hasPreviousComments = false;
        notifyDataSetChanged();
    }

    /**
     * Changes neither the order nor the total; the next addComments sorts it in.
     */
    void addComment(Comment comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    void updateComment(Comment comment) {
        // indexOf uses Comment.equals, which matches on comment and post number and never matches
        // a new comment, so an edited copy from copyComment finds its original; a comment not in
        // the list is ignored.
        int index = comments.indexOf(comment);
        if (index >= 0) {
            comments.set(index, comment);
            notifyDataSetChanged();
        }
    }

    void removeComment(Comment comment) {
        if (comments.remove(comment)) {
            if (post != null) {
                // The total is reset from the post's count rather than decremented, so it shows
                // whatever the post holds.
                totalCommentCount = post.getCommentCount();
            }
            notifyDataSetChanged();
        }
    }

    /** The post's row shows it anew (counts included). */
    void updateArticle(int articleId) {
        if (post != null && post.getPostNo() == articleId) {
            totalCommentCount = post.getCommentCount();
            notifyDataSetChanged();
        }
    }

    void notifyArticleUpdated() {
        notifyDataSetChanged();
    }

    /** Binds the visible rows (first to last list positions) again, e.g. after a screen change. */
    void refreshItems(ListView listView, int first, int last) {
        for (int position = first; position <= last; position++) {
            // List positions count header views, and getChildAt counts visible children from the
            // first: with one header and first 3, position 5 is adapter index 4 and child 2.
            int index = position - listView.getHeaderViewsCount();
            View row = listView.getChildAt(position - first);
            if (row != null && index >= 0 && index < getCount()) {
                // Passing the existing row rebinds it in place; the returned view is not needed.
                getView(index, row, listView);
            }
        }
    }

    private boolean hasPostRow() {
        return isTopLevel && post != null;
    }

    private int firstCommentPosition() {
        // For example 2 at top level with the post loaded and older pages left, 0 in Replies.
        return (hasPostRow() ? 1 : 0) + (hasPreviousComments ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasPostRow() && position == 0) {
            return TYPE_POST;
        }
        // The previous-comments row sits directly before the first comment: position 1 under the
        // post row, else 0.
        if (hasPreviousComments && position == firstCommentPosition() - 1) {
            return TYPE_PREVIOUS;
        }
        return TYPE_COMMENT;
    }

    @Override
    public int getCount() {
        return firstCommentPosition() + comments.size();
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case TYPE_POST:
                return post;
            case TYPE_PREVIOUS:
                return null;
            default:
                return comments.get(position - firstCommentPosition());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not stable across changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case TYPE_POST: {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.moot_item_post, parent, false);
                // The holder is kept in the row's tag by its constructor; a fresh view gets a new
                // holder, which tags it.
                PostViewHolder holder = view.getTag() instanceof PostViewHolder
                        ? (PostViewHolder) view.getTag() : new PostViewHolder(view, fragment);
                holder.bind(post, liked, likeCount, totalCommentCount, votes);
                return view;
            }
            case TYPE_PREVIOUS: {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.moot_item_previous_comments, parent, false);
                // Set on every bind; a tap loads comments again through the fragment.
                view.setOnClickListener(v -> fragment.reloadComments());
                return view;
            }
            default: {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.moot_item_comment, parent, false);
                CommentViewHolder holder = view.getTag() instanceof CommentViewHolder
                        ? (CommentViewHolder) view.getTag() : new CommentViewHolder(view, fragment);
                Comment comment = (Comment) getItem(position);
                // findComment searches only the loaded comments, so the answered comment is null
                // when it is not on the page and the holder shows a plain reply label.
                holder.bind(comment, findComment(comment.getMentionCommentNo()));
                return view;
            }
        }
    }

    private Comment findComment(long commentNo) {
        for (Comment comment : comments) {
            if (comment.getCommentNo() == commentNo) {
                return comment;
            }
        }
        return null;
    }
}
