/*
 * Supplies the rows of the article page to a ListView. The rows are a header (the article in
 * article mode, the parent comment in replies mode), then a "previous comments" row while older
 * pages remain, then the comments of every page loaded. Comment pages arrive through
 * addCommentPage. The previous row sets loadingPrevious and asks the fragment for the older page,
 * so that the next addCommentPage inserts that page on top instead of replacing the list. Every
 * tap, long press and menu is handed back to the ArticleFragmentView, which owns the actions. The
 * adapter only updates its own rows and counts from the results.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Articles.ArticleQuery;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleStats;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentCount;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentPage;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.ReplyRequest;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.ui.article.holder.RecyclableViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the article page: the article (article mode) or the parent comment (replies mode),
 * a "previous comments" row while older pages are left, then the comments of the pages loaded.
 * Taps go back to the page (ArticleFragmentView), which owns the actions.
 */
public class ArticleAdapter extends BaseAdapter {

    /**
     * Three row types. getViewTypeCount returns 3, so ListView only hands a recycled view back to
     * a row of the same type. In replies mode the header uses the comment layout.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_PREVIOUS = 1;
    static final int TYPE_COMMENT = 2;

    private final Context context;
    private final ArticleFragmentView fragment;
    private final boolean articleMode;

    private ArticleQuery article;
    private ReplyRequest parentComment;
    /**
     * Comments of every loaded page, oldest first. A row's index here is its position minus
     * headerCount.
     */
    private final List<ReplyRequest> comments = new ArrayList<>();
    private boolean hasPrevious;
    /**
     * The page the previous row asks for; 0 when there is no previous page.
     */
    private int prevPage;
    /** The next page added is an older one asked for by the previous row: it goes on top. */
    private boolean loadingPrevious;
    /**
     * The ListView last seen in getView, kept for scrollToTop.
     */
    private ListView listView;

    public ArticleAdapter(Context context, ArticleFragmentView fragment, boolean articleMode) {
        this.context = context;
        this.fragment = fragment;
        this.articleMode = articleMode;
    }

    /** The row views of one row, kept as its tag. */
    public class ViewHolder implements RecyclableViewHolder {
        /**
         * A field is null when the inflated layout has no view with that id; recycle checks
         * profileImage for this.
         */
        final View itemView;
        final TextView menuName;
        final TextView title;
        final ImageView profileImage;
        final TextView writer;
        final ImageView staffIcon;
        final TextView writeDate;
        final View moreButton;
        final TextView content;
        final TextView likeButton;
        final TextView commentCount;
        final TextView replyButton;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            menuName = itemView.findViewById(R.id.menu_name);
            title = itemView.findViewById(R.id.title);
            profileImage = itemView.findViewById(R.id.profile_image);
            writer = itemView.findViewById(R.id.writer_nickname);
            staffIcon = itemView.findViewById(R.id.staff_icon);
            writeDate = itemView.findViewById(R.id.write_date);
            moreButton = itemView.findViewById(R.id.more_button);
            content = itemView.findViewById(R.id.content);
            likeButton = itemView.findViewById(R.id.like_button);
            commentCount = itemView.findViewById(R.id.comment_count);
            replyButton = itemView.findViewById(R.id.reply_button);
        }

        /** Stops a profile image still loading for the row's last comment. */
        @Override
        public void recycle() {
            if (profileImage != null) {
                // Glide.clear cancels a pending load, so a late image of the old comment does not
                // land on the reused row. The drawable is then emptied.
                Glide.clear(profileImage);
                profileImage.setImageDrawable(null);
            }
        }
    }

    public void setParentComment(ReplyRequest parentComment) {
        this.parentComment = parentComment;
        // A new header means a fresh load, so the next page replaces the comments instead of going
        // on top.
        loadingPrevious = false;
        notifyDataSetChanged();
    }

    public void setArticle(ArticleQuery article, Responses.CafeStatusResponse cafeStatus) {
        this.article = article;
        loadingPrevious = false;
        notifyDataSetChanged();
    }

    /**
     * An older page asked for by the previous row goes above the comments shown; any other page
     * (the first load or a refresh) replaces them.
     */
    public void addCommentPage(CommentPage page) {
        // Example: page 3 is shown and prevPage is 2. A tap on the previous row sets
        // loadingPrevious and asks for page 2, whose comments are inserted at index 0, above page
        // 3's. If page 2 is not the first page, prevPage takes page 2's own prevPage and the row
        // stays. Once the first page arrives, hasPrevious turns false and the row goes away.
        if (!loadingPrevious) {
            comments.clear();
        }
        comments.addAll(loadingPrevious ? 0 : comments.size(), page.commentList);
        // Reset, so that a later refresh replaces the comments again.
        loadingPrevious = false;
        hasPrevious = !page.isFirstPage();
        prevPage = hasPrevious ? page.pageModel.prevPage : 0;
        notifyDataSetChanged();
    }

    public ReplyRequest getComment(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < comments.size() ? comments.get(index) : null;
    }

    public List<ReplyRequest> getComments() {
        return comments;
    }

    public void addComment(CommentResponse response) {
        // A new comment goes at the end, after every loaded page.
        comments.add(response.result.comment);
        applyCount(response.result.count);
        notifyDataSetChanged();
    }

    public void removeComment(CommentResponse response) {
        // Removes every row with that comment number, not just the first one.
        for (Iterator<ReplyRequest> it = comments.iterator(); it.hasNext(); ) {
            if (it.next().commentNo == response.result.comment.commentNo) {
                it.remove();
            }
        }
        // The count is taken from the response, not worked out from the rows removed.
        applyCount(response.result.count);
        notifyDataSetChanged();
    }

    /** Replaces the comment of the same number (or the parent comment) with this one. */
    public void updateComment(ReplyRequest comment) {
        if (comment == null) {
            return;
        }
        // The parent comment is checked as well, so the header of a replies page follows an edit.
        if (parentComment != null && parentComment.commentNo == comment.commentNo) {
            parentComment = comment;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).commentNo == comment.commentNo) {
                comments.set(i, comment);
            }
        }
        notifyDataSetChanged();
    }

    /** A replies page of this article changed a comment's replies: its row and counts follow. */
    public void applyLoadResult(ArticleFragmentView.ArticleLoadResult result) {
        applyCount(result.totalCount);
        updateComment(result.comment);
    }

    public void applyLike(ArticleStats.LikeEvent event) {
        // Only the article page keeps like state. In replies mode article is null and the event
        // changes nothing.
        if (article != null) {
            article.liked = event.liked;
            article.likeCount = event.likeCount;
            notifyDataSetChanged();
        }
    }

    private void applyCount(CommentCount count) {
        // Counts are stored only on the article. Without an article or a count, nothing changes.
        if (article != null && count != null) {
            article.commentCount = count.commentCount;
        }
    }

    public void scrollToTop(Context context, int articleId) {
        if (listView != null) {
            // Position 0 is the header when there is one.
            listView.setSelection(0);
        }
    }

    /**
     * Offers the comment's text to the apps that share text.
     */
    public void shareComment(Context context, ReplyRequest comment, int articleId) {
        // Shares "userName: content" as plain text.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, comment.userName + ": " + comment.getContent());
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.article_share_comment))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Binds the shown rows again in place (after a screen change). */
    public void refreshVisibleItems(ListView listView, int first, int last) {
        // The child index is position minus first, because getChildAt counts from the first
        // visible row. getView writes into the existing child, so nothing is inflated.
        for (int position = first; position <= last && position < getCount(); position++) {
            View child = listView.getChildAt(position - first);
            if (child != null) {
                getView(position, child, listView);
            }
        }
    }

    private boolean hasHeader() {
        // Article mode heads the list with the article, replies mode with the parent comment.
        // Either one is absent until it is set.
        return articleMode ? article != null : parentComment != null;
    }

    private int headerCount() {
        // Rows before the first comment: 0, 1 or 2.
        return (hasHeader() ? 1 : 0) + (hasPrevious ? 1 : 0);
    }

    @Override
    public int getCount() {
        return headerCount() + comments.size();
    }

    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        // The previous row has no item and gives null.
        return type == TYPE_HEADER ? (articleMode ? article : parentComment)
                : type == TYPE_PREVIOUS ? null : comments.get(position - headerCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a header, a previous row and 3 comments there are 5 rows. Position 0 is
        // the header, 1 the previous row, and 2 to 4 are comments 0 to 2. With no header, position
        // 0 is the previous row.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        return position < headerCount() ? TYPE_PREVIOUS : TYPE_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof ListView) {
            listView = (ListView) parent;
        }
        int type = getItemViewType(position);
        if (convertView == null) {
            // The article layout is used only for the header in article mode. The parent comment
            // header in replies mode uses the comment layout.
            int layout = type == TYPE_PREVIOUS ? R.layout.item_comment_previous
                    : type == TYPE_HEADER && articleMode ? R.layout.item_article_detail : R.layout.item_comment;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (type == TYPE_PREVIOUS) {
            // The listener is set on every bind. The flag tells addCommentPage to put the answer
            // on top, and prevPage is passed as both arguments.
            convertView.setOnClickListener(v -> {
                loadingPrevious = true;
                fragment.refreshCommentPage(prevPage, prevPage);
            });
        } else if (type == TYPE_HEADER && articleMode) {
            bindArticle(holder);
        } else if (type == TYPE_HEADER) {
            bindComment(holder, parentComment, -1);
        } else {
            int index = position - headerCount();
            bindComment(holder, comments.get(index), index);
        }
        return convertView;
    }

    private void bindArticle(ViewHolder holder) {
        holder.menuName.setText(article.menuName);
        holder.menuName.setOnClickListener(v -> fragment.showArticleTab(article.menuId));
        holder.title.setText(article.subject);
        holder.writer.setText(article.writerNickname);
        holder.writer.setOnClickListener(v -> fragment.openProfile(article.writerId, article.isWriter));
        ArticleFragmentView.setStaffIconResource(holder.staffIcon, article.writerMemberLevel);
        holder.writeDate.setText(formatDate(article.writeDate));
        // The fragment gets the tapped view itself, to place its menu.
        holder.moreButton.setOnClickListener(fragment::showArticleMenu);
        holder.content.setText(article.content);
        holder.likeButton.setText(context.getString(R.string.article_like_count, article.likeCount));
        holder.likeButton.setSelected(article.liked);
        holder.likeButton.setOnClickListener(v -> fragment.likeArticle());
        holder.commentCount.setText(context.getString(R.string.article_comment_count, article.commentCount));
    }

    /** index is the comment's place in the list, -1 for the parent comment of the replies page. */
    private void bindComment(ViewHolder holder, final ReplyRequest comment, final int index) {
        // Clears the old image first, so with an empty URL the row shows no picture.
        holder.recycle();
        if (!TextUtils.isEmpty(comment.profileImageUrl)) {
            Glide.with(context).load(comment.profileImageUrl).centerCrop().into(holder.profileImage);
        }
        holder.writer.setText(comment.userName);
        holder.writer.setOnClickListener(v -> fragment.openProfile(comment.userIdNo, comment.isWriter));
        ArticleFragmentView.setStaffIconResource(holder.staffIcon, comment.memberLevel);
        holder.writeDate.setText(formatDate(comment.writeDate));
        // A reply aimed at a user is shown with "@", that user's name and a space in front of the
        // content.
        holder.content.setText(TextUtils.isEmpty(comment.getTargetUserName())
                ? comment.getContent() : "@" + comment.getTargetUserName() + " " + comment.getContent());
        // Only comments with isWriter set show the more button.
        holder.moreButton.setVisibility(comment.isWriter ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(v -> fragment.showCommentMenu(v, comment));
        // The article page counts a comment's replies; a replies page answers the comment itself.
        holder.replyButton.setText(articleMode
                ? context.getString(R.string.article_reply_count, comment.replyCount)
                : context.getString(R.string.article_reply));
        // Index -1 is the parent comment, whose taps go to replyToComment. List rows report their
        // index to onCommentClicked instead.
        if (index < 0) {
            holder.replyButton.setOnClickListener(v -> fragment.replyToComment(comment, true));
            holder.itemView.setOnClickListener(v -> fragment.replyToComment(comment, false));
        } else {
            holder.replyButton.setOnClickListener(v -> fragment.onCommentClicked(index, true));
            holder.itemView.setOnClickListener(v -> fragment.onCommentClicked(index, false));
        }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(v -> {
            fragment.shareComment(comment);
            return true;
        });
    }

    static String formatDate(long millis) {
        // Formats in the device's default time zone, with a new formatter on each call.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date(millis));
    }
}
