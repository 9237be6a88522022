/*
 * Shows one post and its comments in a list or, when built with a parent comment, that comment's
 * replies, and handles liking, voting, commenting, reporting and deleting from it. The create
 * factories store ids and flags in arguments, onCreate copies them into fields, and onViewCreated
 * wires the list, buttons and comment input before calling refresh. refresh loads the post and
 * then its comments, or loads the comment page for the parent comment. Comment loads are
 * serialized through pendingCommentsRequest, which onCommentsLoaded or resetCommentRequest clears.
 * Actions that need sign-in go through LoggedInListener, which after login refreshes the post and
 * replays the deferred action, while @Subscribe handlers reload or patch the list after posts,
 * comments and screen changes.
 */
package com.naver.plug.moot.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.article.holder.RecyclableViewHolder;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.PermissionChecker;
import com.naver.plug.cafe.util.PopupMenuHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLogin;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.ui.article.holder.CommentViewHolder;
import com.naver.plug.moot.ui.article.holder.PostViewHolder;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MootArticleFragmentView extends PlugListFragmentView
        implements PostViewHolder.Listener, CommentViewHolder.Listener {

    /**
     * Post id taken from the arguments; used for post requests, statistics and matching
     * ArticleEvent.
     */
    int articleId;
    /**
     * Board number; stays -1 when the arguments carry none, and loadArticle overwrites it with the
     * board number of the loaded post.
     */
    int menuId = -1;
    /**
     * When non-null the screen is in replies mode (see isTopLevel); it is set only in onCreate and
     * never cleared.
     */
    private Comment parentComment;
    /**
     * Last loaded post, null until loadArticle or refreshArticle succeeds; isAuthor, the top-level
     * branch of onCommentPosted and DeleteArticleListener read its data without checking.
     */
    MootResponses.MootBoardPostResponse articleResponse;
    ArticleAdapter adapter;
    /**
     * Consumed once in onResume and reset there, so a later resume does not open the input again.
     */
    private boolean showCommentEdit;
    /**
     * Acts as a guard: both requestComments overloads do nothing while it is non-null. It is
     * cleared on success, on error through resetCommentRequest, or by a forced refreshArticle,
     * which also cancels it.
     */
    private MootRequest<MootResponses.MootBoardPostCommentsResponse> pendingCommentsRequest;

    /**
     * Holds the last response's paging only when that page has a previous page, otherwise
     * FIRST_PAGE; loadPreviousComments takes its previous-page params from here.
     */
    private Paging paging = Paging.FIRST_PAGE;
    /**
     * Registered in onResume and removed in onPause with the same instance, so it is replaced on
     * each resume before being added.
     */
    private FragmentManagerHolder.OnChangedListener fragmentListener;

    MootCommentInputPresenter commentInputPresenter;
    private TextInputFragmentView commentInputView;

    SwipeRefreshLayout swipeRefresh;
    View backButton;
    View commentWriteButton;

    /**
     * Opens the post without the comment input; no menu id is stored, so menuId stays -1 until the
     * post loads.
     */
    public static MootArticleFragmentView create(Context context, int articleId) {
        return create(context, articleId, false);
    }

    public static MootArticleFragmentView create(Context context, int articleId, boolean writeComment) {
        MootArticleFragmentView fragment = new MootArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", writeComment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null targetComment makes the screen show that comment's replies; a null one is left
     * out of the bundle, so onCreate keeps parentComment null.
     */
    public static MootArticleFragmentView create(Context context, int articleId, int menuId,
                                                 Comment targetComment, boolean writeComment) {
        MootArticleFragmentView fragment = new MootArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        if (targetComment != null) {
            args.putParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON", targetComment);
        }
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", writeComment);
        fragment.setArguments(args);
        return fragment;
    }

    public MootArticleFragmentView(Context context) {
        super(context);
    }

    final boolean hasParentComment() {
        return parentComment != null;
    }

    /**
     * Everything in this fragment changes according to whether this is article level or comment level.
     *
     * a) when this returns true, this shows "article", aka Timeline.
     * b) when this returns false, this shows "comment", aka Replies.
     */
    private boolean isTopLevel() {
        return !hasParentComment();
    }

    /**
     * Returns true unconditionally, so toggleLike goes straight to the like request once logged
     * in.
     */
    private boolean canLike() {
        return true;
    }

    private boolean canReplyToComment() {
        return true;
    }

    /**
     * -1 serves as the value for top level; onResume passes it as the mention comment number.
     */
    long getParentCommentNo() {
        return parentComment == null ? -1L : parentComment.getCommentNo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fields keep their defaults: articleId 0, menuId -1 and
        // showCommentEdit false.
        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt("com.naver.glink.ARG_ARTICLE_ID");
            // The default of -1 covers the two- and three-argument create methods, which do not
            // store a menu id.
            menuId = args.getInt("com.naver.glink.ARG_MENU_ID", -1);
            Comment comment = args.getParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            if (comment != null) {
                parentComment = comment;
            }
            showCommentEdit = args.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with a null root, so the layout is not attached here and the parent's layout
        // params are not applied.
        return inflater.inflate(R.layout.moot_fragment_article, null, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().debug(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);
        // Top level and replies use different background colors, chosen once when the view is
        // created.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), isTopLevel() ? R.color.white1 : R.color.white2));
        adapter = new ArticleAdapter(getContext(), this, isTopLevel());
        setListAdapter(adapter);
        // Treats a near-stationary tap on the list as a dismiss of the open comment input. The
        // check uses AND, so both axes must move under 5 px and a scroll does not count. Returns
        // false so the list keeps handling scrolling and clicks.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInputView != null && commentInputView.isAttachedToWindow()) {
                        if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                            hideCommentInput();
                        }
                    }
                }
                return false;
            }
        });

        // When a row goes to the scrap heap its RecyclableViewHolder tag is recycled; any
        // exception is logged and swallowed so recycling cannot break scrolling.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    recycleItem(view);
                } catch (Exception exception) {
                    Log.d(getClass().getSimpleName(), "exception:", exception);
                }
            }

            private void recycleItem(View view) {
                if (view != null && view.getTag() instanceof RecyclableViewHolder) {
                    ((RecyclableViewHolder) view.getTag()).recycle();
                }
            }
        });
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkScreenHelper.getTheme().themeColor);
        // Pull-to-refresh closes the comment input before reloading so the input does not stay
        // over a rebuilt list.
        swipeRefresh.setOnRefreshListener(() -> {
            hideCommentInput();
            refresh();
        });
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> {
            ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_CLOSE, articleId);
            TabsHelper.popBack();
        });
        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkScreenHelper.getTheme().applyDrawable(commentWriteButton, R.drawable.cf_btn_flcomment);
        // Starts a new top-level comment for the current lounge, board and post; writeComment
        // ignores it until the post has loaded.
        commentWriteButton.setOnClickListener(
                v -> writeComment(new Comment(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId)));
        commentInputView = TextInputFragmentView.newInstance(getContext());
        // The presenter is told whether comments are written from the post screen or the replies
        // screen.
        commentInputPresenter = new MootCommentInputPresenter(commentInputView, isTopLevel() ?
                MootCommentInputPresenter.From.ARTICLE :
                MootCommentInputPresenter.From.REPLIES);
        // Runs last because the load callbacks use swipeRefresh and adapter, which are assigned
        // above.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        // The write button only exists on the post screen; in replies mode comments are written
        // through replyToComment or showCommentEdit.
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);
        FragmentManagerHolder fm = FragmentManagerHolder.getInstance();
        // Hides the buttons while the text input is shown.
        fragmentListener = () -> {
            boolean inputShowing = TextInputFragmentView.isInBackStack(fm);
            backButton.setVisibility(inputShowing ? View.GONE : View.VISIBLE);
            commentWriteButton.setVisibility(hasParentComment() || inputShowing ? View.GONE : View.VISIBLE);
        };
        // Each change in the fragment stack re-evaluates whether the text input is in the back
        // stack and toggles both buttons.
        fm.addListener(fragmentListener);
        // For example create(context, 7, true) opens the input on the first resume. In replies
        // mode the new comment mentions the parent comment's number; at top level the mention is
        // -1.
        if (showCommentEdit) {
            showCommentEdit = false;
            Comment editing = new Comment(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId);
            editing.setMentionCommentNo(getParentCommentNo());
            // writeComment returns without showing anything when at top level and articleResponse
            // is still null, so here the input opens only if the post has already loaded.
            this.writeComment(editing);
        }

        ClickStatistics.logWithId(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the input and unregisters the stack listener so it no longer touches the buttons
        // while paused.
        hideCommentInput();
        FragmentManagerHolder.getInstance().removeListener(fragmentListener);
    }

    /**
     * Tells the server the post was read; both callbacks are empty, so the result has no effect on
     * the screen.
     */
    public void fetchArticleInfo() {
        MootApi.notifyPostRead(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId,
                response -> {
                },
                error -> {
                });
    }

    @Override
    public void refresh() {
        // At top level it reloads the post, which then reloads comments; in replies mode it loads
        // the comment page containing the parent comment, whose number is narrowed to int.
        if (isTopLevel()) {
            loadArticle();
        } else {
            loadCommentPage((int) parentComment.getCommentNo());
        }
    }

    /**
     * On success it stores the post, takes menuId from its board number, then loads comments and
     * sends the read notification. A response without data, or an error, hides the spinner and
     * shows an error with an empty message.
     */
    private void loadArticle() {
        showLoading();
        MootApi.getPost(articleId,
                response -> {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    if (response.data != null) {
                        adapter.setPost(response);
                        articleResponse = response;
                        // Later comment, like, report and delete requests all use this board
                        // number.
                        menuId = (int) response.data.getBoardNo();
                        loadComments(false);
                        fetchArticleInfo();
                    } else {
                        showError("");
                    }
                },
                error -> {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    showError("");
                }
        );
    }

    /**
     * Used after login to reload the post before replaying an action. With force it cancels any
     * comment load and refetches. The success callback calls this again with force false, which
     * now takes the else branch, so for example refreshArticle(true, r) runs r before setPost and
     * loadComments. Without force and with a post already loaded it only runs the callback and
     * stops the spinner. On error the callback never runs.
     */
    private void refreshArticle(boolean force, Runnable refreshed) {
        if (force && pendingCommentsRequest != null) {
            pendingCommentsRequest.cancel();
            pendingCommentsRequest = null;
        }

        if (articleResponse == null || force) {
            // needs refresh. by default, force refresh.
            MootApi.getBoardPost(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId,
                    response -> {
                        articleResponse = response;
                        // articleResponse is set just above, so this nested call always takes the
                        // else branch and runs the deferred action.
                        refreshArticle(false, refreshed);
                        adapter.setPost(response);
                        loadComments(false);
                        swipeRefresh.setRefreshing(false);
                    },
                    error -> swipeRefresh.setRefreshing(false));
        } else {
            if (refreshed != null) {
                refreshed.run();
            }
            swipeRefresh.setRefreshing(false);
        }
    }

    @Subscribe
    public void onPostWritten(MootWriteFragmentView.PostWrittenEvent event) {
        refresh();
    }

    /**
     * Loads comments for the current article.
     *
     * @see {@link #articleResponse}.
     * @param fromScratch is used when we want to force refresh.
     */
    private void loadComments(boolean fromScratch) {
        // Passes no page params, so the server chooses the page; fromScratch decides whether
        // existing comments are cleared first.
        requestComments(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId, null, fromScratch);
    }

    /**
     * Loads the previous page of comments for the current article.
     */
    private void loadPreviousComments() {
        // Uses the previous-page params saved by onCommentsLoaded; with FIRST_PAGE saved it asks
        // for whatever those params give.
        requestComments(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId, paging.getPreviousPageParams(), false);
    }

    /**
     * Loads comments for the given page.
     *
     * @param pc page target comment number.
     */
    private void loadCommentPage(int pc) {
        // Always loaded from scratch, because this overload's success callback passes true to
        // onCommentsLoaded.
        requestComments(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId, pc);
    }

    /**
     * Dropped without notice if another comment request is pending, so a reload started during a
     * load is lost.
     */
    private void requestComments(int groupId, int menuId, int articleId, int pc) {
        if (pendingCommentsRequest == null) {
            pendingCommentsRequest = MootApi.getCommentPage(groupId, menuId, articleId, pc, null,
                    response -> onCommentsLoaded(true, response),
                    error -> resetCommentRequest());
        }
    }

    private void requestComments(int groupId, int menuId, int postId, Map<String, String> params, boolean fromScratch) {
        if (pendingCommentsRequest == null) {
            pendingCommentsRequest = MootApi.getComments(groupId, menuId, postId, params,
                    response -> onCommentsLoaded(fromScratch, response),
                    error -> resetCommentRequest());
        }
    }

    /**
     * Error path for comment requests; clearing the guard lets the next requestComments run and
     * stops the spinner.
     */
    final void resetCommentRequest() {
        pendingCommentsRequest = null;
        swipeRefresh.setRefreshing(false);
    }

    private void onCommentsLoaded(boolean fromScratch, MootResponses.MootBoardPostCommentsResponse response) {
        swipeRefresh.setRefreshing(false);
        // The guard is cleared before the null checks, so an empty response does not block later
        // loads.
        pendingCommentsRequest = null;
        if (response == null || response.data == null) {
            return;
        }

        if (fromScratch) {
            adapter.clearComments();
        }

        // The total passed to the adapter is the post's comment count when known, otherwise the
        // size of this page; for example 20 received comments on a post with 57 gives 57.
        if (articleResponse == null) {
            // there was no article info, but we use the count from what we get here.
            adapter.addComments(response, response.data.size());
        } else {
            adapter.addComments(response, articleResponse.data.getCommentCount());
        }

        // Only a page that has older comments is kept, so loadPreviousComments keeps walking back
        // until the first page is reached.
        if (response.paging.hasPreviousPage()) {
            paging = response.paging;
        } else {
            paging = Paging.FIRST_PAGE;
        }

        if (fromScratch) {
            // The 100 ms delay gives the list time to take the new rows before it scrolls to the
            // last one; appended older pages do not scroll.
            getListView().postDelayed(() -> getListView().setSelection(getListView().getCount() - 1), 100);
        }
    }

    /**
     * At top level nothing happens until the post has loaded. A logged-out user gets a login
     * prompt whose listener calls this again with the same comment. Otherwise the board's
     * COMMENT_WRITE permission is checked and the input opens only if granted.
     */
    private void writeComment(Comment comment) {
        if (isTopLevel() && articleResponse == null) {
            return;
        }
        if (!isLoggedIn()) {
            showLoginRequired(new LoggedInListener(LoggedInListener.After.COMMENT, this, comment, null, false));
        } else {
            PermissionChecker.checkPermission(GlinkScreenHelper.getActivity(), GlinkScreenHelper.getConfig().getLoungeNo(), menuId,
                    Permissions.Permission.COMMENT_WRITE,
                    granted -> {
                        if (granted) {
                            commentInputPresenter.show(comment);
                        } else {
                            showCommentPermissionError();
                        }
                    }
            );
        }
    }

    final void showCommentPermissionError() {
        String message = getString(R.string.comment_write_permission_error);
        AlertDialogFragmentView.alert(getContext(), message).show();
    }

    final void showWritePermissionError() {
        String message = getString(R.string.write_permission_error);
        AlertDialogFragmentView.alert(getContext(), message).show();
    }

    /**
     * Hides the comment input view.
     */
    public void hideCommentInput() {
        // Dismisses only a visible input, so the many callers can call this freely.
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.dismiss();
        }
    }

    /**
     * In replies mode a reply becomes a new comment mentioning the tapped comment. At top level it
     * opens a replies screen for that comment, passing the update flag and the loaded post.
     */
    public void replyToComment(Comment comment, boolean update) {
        ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_REPLY, this.articleId);
        if (hasParentComment()) {
            // uh oh. user clicked on reply button on Replies. mention.
            Comment editing = new Comment(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId);
            editing.setMentionCommentNo(comment.getCommentNo());
            writeComment(editing);
        } else {
            // canReplyToComment returns true, so the alert branch below is not taken and the
            // replies screen opens.
            boolean canWrite = canReplyToComment();

            if (update && !canWrite && isLoggedIn()) {
                String message = getString(R.string.comment_write_permission_error);
                AlertDialogFragmentView.alert(getContext(), message).show();
            } else {
                // hide software keyboard.
                hideCommentInput();
                TabsHelper.openMootReplies(articleId, menuId, articleResponse, comment, update);
            }
        }
    }

    /**
     * Only the post screen pages back; the older page is appended because fromScratch is false.
     */
    void reloadComments() {
        hideCommentInput();
        if (isTopLevel()) {
            loadPreviousComments();
        }
    }

    /**
     * The user's own comments get edit and delete with report hidden; other comments get only
     * report. The same menu resource is used and items are hidden after it is shown.
     */
    public void showCommentMenu(View anchorView, Comment comment) {
        hideCommentInput();

        if (comment.isMine()) {
            PopupMenu popupMenu = PopupMenuHelper.show(anchorView, R.menu.article_more_actions, menuItem -> {
                if (menuItem.getItemId() == R.id.contents_edit) {
                    editComment(comment);
                } else if (menuItem.getItemId() == R.id.contents_delete) {
                    deleteComment(comment);
                }
                return true;
            });

            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.findItem(R.id.contents_report);
            item.setVisible(false);
        } else {
            PopupMenu popupMenu = PopupMenuHelper.show(anchorView, R.menu.article_more_actions, menuItem -> {
                if (menuItem.getItemId() == R.id.contents_report) {
                    reportComment(comment);
                }
                return true;
            });

            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.findItem(R.id.contents_edit);
            item.setVisible(false);
            menu.findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Works on the Comment returned by copyComment, with its text set from the original, and sends
     * it through the same login and permission path as a new comment.
     */
    private void editComment(Comment comment) {
        Comment editing = comment.copyComment();
        editing.setText(comment.getText());
        writeComment(editing);
    }

    @Subscribe
    public void onCommentPosted(MootCommentInputPresenter.CommentPostedEvent event) {
        // A new comment on the post screen bumps the cached count, for example 4 to 5, then
        // reloads comments from scratch. In replies mode it loads the page holding the new comment
        // number. An edited comment is patched in place.
        if (event.comment.isNewComment()) {
            if (isTopLevel()) {
                // i need to reload everything.
                int commentCount = articleResponse.data.getCommentCount() + 1;
                articleResponse.data.setCommentCount(commentCount);
                loadComments(true);
            } else {
                // i'll have to reload the latest page
                loadCommentPage((int) event.response.data.commentNo);
            }
        } else {
            adapter.updateComment(event.comment);
        }
        ClickStatistics.logWithId(JackpotEvent.OCCUR.ARTICLE_DETAIL_COMMENT_POSTING_COMPLETED,
                (int) event.comment.getPostNo());
    }

    @Subscribe
    public void onArticleEvent(ArticleEvent event) {
        // Only the post screen for the same id reacts; replies screens ignore the event.
        if (isTopLevel() && event.articleId == articleId) {
            adapter.notifyArticleUpdated();
        }
    }

    /**
     * After the user confirms, the comment is deleted on the server. On success the cached count
     * drops by one, for example 5 to 4, if the post is loaded, and the row is removed. On failure
     * a toast is shown.
     */
    private void deleteComment(Comment comment) {
        hideCommentInput();
        AlertDialogFragmentView.confirm(getContext(), getString(R.string.delete_confirm_message))
                .setOnPositiveListener(new AlertDialogFragmentView.AlertDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MootApi.deleteComment(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId, comment.getCommentNo(),
                                response -> {
                                    if (articleResponse != null && articleResponse.data != null) {
                                        int commentCount = articleResponse.data.getCommentCount() - 1;
                                        articleResponse.data.setCommentCount(commentCount);
                                    }
                                    adapter.removeComment(comment);
                                },
                                error -> Toast.makeText(getContext(), "Failed to delete a comment", Toast.LENGTH_LONG).show());
                    }
                }).show();
    }

    @Subscribe
    public void onRefreshEvent(GlinkScreenHelper.ScreenChangedEvent event) {
        // A screen change closes the input and rebinds only the visible rows.
        hideCommentInput();
        refreshVisibleItems();
    }

    /**
     * The author sees edit and delete with report hidden; other users see only report. isAuthor
     * reads articleResponse, so the post must already be loaded.
     */
    public void showArticleMenu(View anchorView) {
        hideCommentInput();

        PopupMenu popupMenu = PopupMenuHelper.show(anchorView, R.menu.article_more_actions, menuItem -> {
            if (menuItem.getItemId() == R.id.contents_edit) {
                ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_MODIFY_ARTICLE,
                        (int) articleResponse.data.getPostNo());
                // canEditArticle always returns false, so edit always shows the not-supported
                // dialog. Confirming that dialog runs openArticleOnMoot.
                if (canEditArticle()) {
                    PermissionChecker.checkPermission(GlinkScreenHelper.getActivity(), GlinkScreenHelper.getConfig().getLoungeNo(),
                            menuId, Permissions.Permission.POST_WRITE,
                            granted -> {
                                if (granted) {
                                    ArticleActions.openEditor(getContext(), (int) articleResponse.data.getPostNo());
                                } else {
                                    showWritePermissionError();
                                }
                            });
                } else {
                    showConfirmDialog(R.string.moot_not_support_modify);
                }
            } else if (menuItem.getItemId() == R.id.contents_delete) {
                AlertDialogFragmentView.confirm(GlinkScreenHelper.getActivity(),
                        GlinkScreenHelper.getActivity().getString(R.string.delete_confirm_message))
                        .setOnPositiveListener(new DeleteArticleListener(this)).show();
            } else if (menuItem.getItemId() == R.id.contents_report) {
                // Passing false makes reportArticle ask for confirmation before sending.
                reportArticle(false);
            }
            return true;
        });

        if (isAuthor()) {
            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.findItem(R.id.contents_report);
            item.setVisible(false);
        } else {
            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.findItem(R.id.contents_edit);
            item.setVisible(false);
            menu.findItem(R.id.contents_delete).setVisible(false);
        }
    }

    final boolean canEditArticle() {
        return false;
    }

    /**
     * Confirming opens the post outside this screen through openArticleOnMoot, whatever message is
     * shown.
     */
    private void showConfirmDialog(@StringRes int message) {
        AlertDialogFragmentView.confirm(getContext(), getString(message))
                .setOnPositiveListener(new AlertDialogFragmentView.AlertDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openArticleOnMoot();
                    }
                }).show();
    }

    public void openArticleOnMoot() {
        MootPostLauncher.launch(GlinkScreenHelper.getActivity(), GlinkScreenHelper.getConfig().getLoungeNo(),
                menuId, articleId, false);
    }

    private boolean isAuthor() {
        // The post author counts as the current user when the user numbers are equal.
        return articleResponse.data.getAuthor().getUserNo() == MootLogin.getUserNo();
    }

    public void notifyArticleChanged() {
        adapter.updateArticle(articleId);
    }

    public void openForum(int forumId) {
        DebugLogger.getInstance().logForum(forumId);
        ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_FORUM, articleId);
        // This screen is popped before the board's article list opens, so back does not return to
        // the post.
        TabsHelper.popBack();
        TabsHelper.openArticles(forumId, true, false);
    }

    public void addComment(Comment comment) {
        adapter.addComment(comment);
    }

    /**
     * Works in two steps: false shows a confirmation and true sends the report. A logged-out user
     * gets a login prompt whose listener replays the false step, so the confirmation still appears
     * after login.
     */
    private void reportArticle(boolean report) {
        if (!isLoggedIn()) {
            LoginHelper.getInstance().builder(getContext(),
                    LoggedInListener.createReportArticleListener(this))
                    .setMessage(getString(R.string.need_login), null).show();
        } else {
            if (!report) {
                AlertDialogFragmentView.confirm(getContext(),
                        getString(R.string.article_report_alert_message)).setOnPositiveListener(new AlertDialogFragmentView.AlertDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportArticle(true);
                    }
                }).show();
            } else {
                showLoading();
                ClickStatistics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_OPTIONS_VIOLATE);
                MootApi.reportPost(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId,
                        response -> {
                            hideLoading();
                            Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                        },
                        error -> {
                            hideLoading();
                            Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                        }
                );
            }
        }
    }

    /**
     * Sends the report without a confirmation; a logged-out user is prompted and the listener
     * repeats this call with the same comment after login.
     */
    private void reportComment(Comment comment) {
        if (!isLoggedIn()) {
            LoginHelper.getInstance().builder(getContext(),
                    LoggedInListener.createReportCommentListener(this, comment))
                    .setMessage(getString(R.string.need_login), null).show();
        } else {
            showLoading();
            ClickStatistics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_REPORT);
            MootApi.reportComment(GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId, comment.getCommentNo(),
                    response -> {
                        hideLoading();
                        Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                    },
                    error -> {
                        hideLoading();
                        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                    });
        }
    }

    public void openTab(String id, boolean staff) {
        hideCommentInput();
        openTabWith(id, staff);
    }

    final void openTabWith(String id, boolean staff) {
        TabsHelper.openProfile(id, staff);
    }

    public void onLikeClicked() {
        hideCommentInput();
        toggleLike();
    }

    public boolean isLoggedIn() {
        return MootLogin.isLoggedIn();
    }

    private boolean hasLiked() {
        return adapter.isLiked();
    }

    /**
     * The new state is the opposite of the adapter's current like state. The adapter changes only
     * after the server succeeds, and errors are ignored, so a failed request leaves the display
     * unchanged.
     */
    final void toggleLike() {
        if (!isLoggedIn()) {
            showLoginRequired(LoggedInListener.createLikeListener(this));
        } else if (!canLike()) {
            AlertDialogFragmentView.alert(getContext(),
                    getString(R.string.no_permissions))
                    .show();
        } else {
            boolean doLike = !hasLiked();
            ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_LIKE, articleId);
            MootApi.likePost(doLike, GlinkScreenHelper.getConfig().getLoungeNo(), menuId, articleId,
                    response -> adapter.setLiked(doLike),
                    error -> {
                    });
        }
    }

    /**
     * Asks for sign-in; the listener runs the action that asked for it (like, comment, vote) after.
     */
    private void showLoginRequired(LoggedInListener listener) {
        LoginHelper.getInstance().builder(getContext(),
                listener)
                .setMessage(getString(R.string.need_login), null).show();
    }

    /**
     * Holds one action deferred until sign-in, chosen by after. It keeps the screen through a
     * WeakReference, so a pending login does not stop the screen being garbage-collected. COMMENT
     * and REPORT_COMMENT use comment, PROFILE uses userId and staff, and POLL uses vote.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        enum After {
            COMMENT, LIKE, PROFILE, REPORT_ARTICLE, REPORT_COMMENT, POLL,
        }

        final After after;
        final WeakReference<MootArticleFragmentView> viewRef;
        final Comment comment;
        final String userId;
        final boolean staff;
        /** The vote to cast after sign-in (POLL); it holds the screen until then. */
        Runnable vote;

        private LoggedInListener(After after, MootArticleFragmentView view,
                                 Comment comment, String userId, boolean staff) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.userId = userId;
            this.staff = staff;
        }

        private static LoggedInListener createLikeListener(MootArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }

        private static LoggedInListener createReportArticleListener(MootArticleFragmentView view) {
            return new LoggedInListener(After.REPORT_ARTICLE, view, null, null, false);
        }

        private static LoggedInListener createReportCommentListener(MootArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.REPORT_COMMENT, view, comment, null, false);
        }

        @Override
        public void onLoggedIn(boolean success) {
            // Runs only on a successful login while an activity exists. It refreshes login info,
            // forces a post refresh, and then dispatches the action.
            if (GlinkScreenHelper.getActivity() != null && success) {
                final MootArticleFragmentView view = viewRef.get();
                if (view != null) {
                    ApiRequests.requestLoginInfo(GlinkScreenHelper.getActivity(), new RequestListener<Response>() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            // Runs the action that was waiting for the login.
                            view.refreshArticle(true, () -> {
                                // The weak reference is read again because the screen may have
                                // been collected while the two requests ran.
                                MootArticleFragmentView fragment = viewRef.get();
                                if (fragment != null) {
                                    switch (after) {
                                        case COMMENT:
                                            fragment.writeComment(comment);
                                            break;
                                        case LIKE:
                                            fragment.toggleLike();
                                            break;
                                        case PROFILE:
                                            fragment.openTabWith(userId, staff);
                                            break;
                                        case REPORT_ARTICLE:
                                            fragment.reportArticle(false);
                                            break;
                                        case REPORT_COMMENT:
                                            fragment.reportComment(comment);
                                            break;
                                        case POLL:
                                            // vote is set only by votePoll, the one place that
                                            // creates a POLL listener.
                                            vote.run();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {

                        }
                    });
                }
            }
        }
    }

    private void refreshVisibleItems() {
        // adapter is null until onViewCreated runs, so a screen event before that does nothing.
        if (adapter != null) {
            adapter.refreshItems(getListView(),
                    getListView().getFirstVisiblePosition(),
                    getListView().getLastVisiblePosition());
        }
    }

    @Override
    public void votePoll(PostViewHolder.PollHolder pollHolder, boolean voted,
                         long postNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // A logged-out vote stores a lambda that calls this method again with the same arguments,
        // so after login it takes the logged-in branch.
        if (!isLoggedIn()) {
            LoggedInListener listener = new LoggedInListener(LoggedInListener.After.POLL, this, null, null, false);
            listener.vote = () -> votePoll(pollHolder, voted, postNo, poll, subject);
            showLoginRequired(listener);
        } else {
            showLoading();
            // The request takes board and post numbers from the adapter's article; postNo is only
            // passed on to updatePoll.
            ArticleItem article = adapter.getArticle();
            MootApi.votePoll(voted, GlinkScreenHelper.getConfig().getLoungeNo(),
                    article.getBoardNo(), article.getPostNo(), poll.getPollNo(),
                    subject.getSubjectNo(),
                    response -> {
                        hideLoading();
                        adapter.updatePoll(pollHolder, voted, postNo, poll, subject);
                    },
                    error -> {
                        hideLoading();
                        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                    });
        }
    }

    @Override
    public void toggleCommentLike(long commentNo) {
        ArticleItem article = adapter.getArticle();
        // On success it calls refresh, reloading the post or comment page rather than updating one
        // row; errors are ignored.
        MootApi.likeComment(GlinkScreenHelper.getConfig().getLoungeNo(),
                article.getBoardNo(), article.getPostNo(), commentNo,
                response -> refresh(),
                error -> {
                });
    }

    @Override
    public void openSnippetLink(Post.Content.Snippet snippet) {
        // Opens the snippet URL with an ACTION_VIEW intent started from this screen's context.
        Uri uri = Uri.parse(snippet.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    /**
     * Bus event whose articleId is compared with this screen's id in onArticleEvent.
     */
    static class ArticleEvent {
        int articleId;
    }

    static public void setStaffIconResource(ImageView view, int postMemberLevel) {
        // Level 99 shows the staff icon and 999 the master icon; every other level hides the view.
        switch (postMemberLevel) {
            case 99:
                view.setImageResource(R.drawable.pl_icon_pfstaff);
                view.setVisibility(View.VISIBLE);
                break;
            case 999:
                view.setImageResource(R.drawable.pl_icon_pfmaster);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }
}
