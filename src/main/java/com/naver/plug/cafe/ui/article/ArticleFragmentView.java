/*
 * Shows one article with its comments, or, when a parent comment arrives in the arguments, the
 * replies under that comment as a list screen. newInstance packs the arguments and onCreate reads
 * them back. onViewCreated builds the adapter, the list listeners, swipe refresh and the comment
 * input presenter, then calls refresh, which fetches cafe status and passes it to
 * applyArticleResponse. In article mode that method fetches the article detail and calls itself
 * again to fill the adapter and request comments. The pendingRequest field allows one comment-list
 * request at a time, bus events keep the adapter current, and actions that need a login go through
 * LoggedInListener, which reloads the screen and then repeats the action.
 */
package com.naver.plug.cafe.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Articles.ArticleQuery;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.api.requests.ArticleStats;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentCount;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentPage;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.ReplyRequest;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.PopupMenuHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The mode is fixed when the instance is created: a non-null parentComment means replies mode,
 * otherwise article mode, and most methods branch on isRepliesView or isArticleView.
 */
public class ArticleFragmentView extends PlugListFragmentView {

    /**
     * Id of the article shown; bus handlers compare it with the id carried by each event, so
     * events for other articles are ignored.
     */
    int articleId;
    /**
     * Decoded from the JSON argument in onCreate. Its presence alone selects replies mode, and its
     * commentNo is the parent number used for new replies and reply requests.
     */
    private ReplyRequest parentComment;
    /**
     * These argument copies of the permissions and member level are read by the getters only while
     * articleInfo is still null.
     */
    private boolean isLikeable;
    private boolean isCommentWritable;
    private int cafeMemberLevel;
    private String commentAuthDesc;
    /**
     * Taken from the arguments and cleared in onResume after the input is opened once, so later
     * resumes do not reopen it.
     */
    private boolean showCommentEdit;

    private ArticleAdapter adapter;
    /**
     * Set when the article detail request succeeds. While it is null, writeComment does nothing in
     * article mode and the getters fall back to the argument values.
     */
    ArticleQuery articleInfo;
    /**
     * Holds a short reply page while the previous page is being fetched, so both can reach the
     * adapter as one merged page.
     */
    private List<ReplyRequest> pendingComments;
    /**
     * The comment-list request in flight. While it is non-null, executeCommentRequest refuses new
     * requests. Each listener outcome resets it to null, and so does the reload cancel.
     */
    private Request<CommentListResponse> pendingRequest;
    View backButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    View commentWriteButton;
    private TextInputFragmentView commentInputView;
    private CommentInputPresenter commentInputPresenter;
    /**
     * Registered in onResume and removed in onPause, so the buttons follow the input's back-stack
     * state only while this screen is resumed.
     */
    private FragmentManagerHolder.Listener plugFragmentListener;

    /**
     * Opens in article mode with no preloaded permissions, no parent comment and no auto-opened
     * input.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId) {
        return newInstance(context, articleId, null, null, false);
    }

    /**
     * Packs all state into a Bundle for onCreate. The permission values are written only when
     * articleInfo is given, and the parent comment travels as JSON. A non-null comment makes the
     * new view a replies screen.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId, ArticleQuery articleInfo, ReplyRequest comment, boolean showCommentInput) {
        ArticleFragmentView fragmentView = new ArticleFragmentView(context);

        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        if (articleInfo != null) {
            args.putBoolean("com.naver.glink.ARG_IS_LIKEABLE", articleInfo.isLikeable);
            args.putBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", articleInfo.isCommentWritable);
            args.putString("com.naver.glink.ARG_COMMENT_AUTH_DESC", articleInfo.commentAuthDesc);
            args.putInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", articleInfo.cafeMemberLevel);
        }
        if (comment != null) {
            args.putString("com.naver.glink.ARG_PARENT_COMMENT_JSON", comment.toJsonString());
        }
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentInput);
        fragmentView.setArguments(args);

        return fragmentView;
    }

    public ArticleFragmentView(Context context) {
        super(context);
    }

    /**
     * Level 99 shows pl_icon_pfstaff and level 999 shows pl_icon_pfmaster. Any other level hides
     * the image with GONE, including the -1 default stored in onCreate.
     */
    public static void setStaffIconResource(ImageView imageView, int cafeMemberLevel){
        // 스태프 아이콘
        switch (cafeMemberLevel){
            case 99:
                imageView.setImageResource(R.drawable.pl_icon_pfstaff);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 999:
                imageView.setImageResource(R.drawable.pl_icon_pfmaster);
                imageView.setVisibility(View.VISIBLE);
                break;
            default:
                imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // With no arguments, every field keeps its Java default: articleId 0, no parent comment
        // (so article mode), and cafeMemberLevel 0 rather than -1.
        if (args != null) {
            articleId = args.getInt("com.naver.glink.ARG_ARTICLE_ID");

            String parentCommentJson = args.getString("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            if (parentCommentJson != null) {
                // Rebuilds the ReplyRequest from the string that toJsonString produced in
                // newInstance.
                Gson gson = new GsonBuilder().create();
                parentComment = gson.fromJson(parentCommentJson, ReplyRequest.class);
            }

            // The defaults deny liking and commenting when newInstance received no articleInfo,
            // and the commentAuthDesc default is empty, so writeComment falls back to the generic
            // permission message.
            isLikeable = args.getBoolean("com.naver.glink.ARG_IS_LIKEABLE", false);
            isCommentWritable = args.getBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", false);
            commentAuthDesc = args.getString("com.naver.glink.ARG_COMMENT_AUTH_DESC", "");
            cafeMemberLevel = args.getInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", -1);
            showCommentEdit = args.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // A null root with attachToRoot false returns the inflated root detached, leaving it to
        // the caller to place.
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");

        super.onViewCreated(contentView, savedInstanceState);
        // The article screen uses white1 as its background and the replies screen uses white2.
        contentView.setBackgroundColor(ContextCompat.getColor(getContext(), isArticleView() ? R.color.white1 : R.color.white2));

        // The adapter has to exist before refresh runs at the end of this method, because
        // applyArticleResponse writes into it.
        adapter = new ArticleAdapter(getContext(), this, isArticleView());
        setListAdapter(adapter);

        // An up event within 5 pixels of the down point on both axes counts as a tap and closes an
        // open input. Returning false still lets the list scroll and handle clicks. Example: down
        // at (100,200) and up at (103,198) closes it, while up at (100,210) does not.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInputView != null) {
                        if (commentInputView.isAttachedToWindow()) {
                            if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                                // 리스트를 터치하면 댓글 입력창을 닫는다
                                hideCommentInput();
                            }
                        }
                    }
                }

                return false;
            }
        });
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    // Exceptions from holder cleanup are logged at debug level and do not
                    // propagate into the list's recycling.
                    recycleView(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }

            private void recycleView(View view) {
                // Only rows tagged with an ArticleAdapter.ViewHolder are recycled. Null views and
                // rows with other tags are skipped.
                if (view != null && view.getTag() instanceof ArticleAdapter.ViewHolder) {
                    ArticleAdapter.ViewHolder holder = (ArticleAdapter.ViewHolder) view.getTag();
                    holder.recycle();
                }
            }
        });

        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(GlinkScreenHelper.getTheme().primaryColor);
        // Pull-to-refresh closes the input and reloads with showProgress false, unlike refresh(),
        // which passes true. applyArticleResponse later stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            hideCommentInput();
            loadArticle(false);
        });

        backButton = contentView.findViewById(R.id.back);
        backButton.setOnClickListener(view -> TabsHelper.popBack());

        commentWriteButton = contentView.findViewById(R.id.comment_write);
        GlinkScreenHelper.getTheme().applyButtonBackground(commentWriteButton, R.drawable.cf_btn_flcomment);
        // An id of -1 marks a new comment, which onCommentInput checks for. The parent number is
        // -1 in article mode.
        commentWriteButton.setOnClickListener(view -> writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null)));

        // 댓글 입력창 만들기
        commentInputView = TextInputFragmentView.newInstance(getContext());
        // The From value tags submitted events, so onCommentInput appends a new comment only on
        // the screen of the matching mode.
        commentInputPresenter = new CommentInputPresenter(
                commentInputView,
                isArticleView() ? CommentInputPresenter.From.ARTICLE : CommentInputPresenter.From.REPLIES);

        // Starts the first load, with the progress indicator.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ui 표시
        backButton.setVisibility(View.VISIBLE);
        // The replies screen never shows the floating write button.
        commentWriteButton.setVisibility(isRepliesView() ? View.GONE : View.VISIBLE);

        // plug fragment listener 등록
        final FragmentManagerHolder fmHolder = FragmentManagerHolder.getInstance();
        // Runs when the plug fragment stack changes. While the text input is in the back stack,
        // the back and write buttons are hidden.
        plugFragmentListener = () -> {
            boolean inputShowing = TextInputFragmentView.isInBackStack(fmHolder);
            backButton.setVisibility(inputShowing ? View.GONE : View.VISIBLE);
            commentWriteButton.setVisibility(isRepliesView() || inputShowing ? View.GONE : View.VISIBLE);
        };
        fmHolder.addListener(plugFragmentListener);

        // The flag is cleared before writeComment so the input opens only on the first resume.
        if (showCommentEdit) {
            showCommentEdit = false;
            writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the input before the listener is removed, so it does not stay open over a paused
        // screen.
        hideCommentInput();

        final FragmentManagerHolder fmHolder = FragmentManagerHolder.getInstance();
        fmHolder.removeListener(plugFragmentListener);
    }

    final boolean isRepliesView() {
        return parentComment != null;
    }

    /**
     * Exactly the negation of isRepliesView; there is no third mode.
     */
    private boolean isArticleView() {
        return !isRepliesView();
    }

    /**
     * Values from the loaded article win over the argument copies. The copies matter only before
     * the detail arrives, or in replies mode where this class never sets articleInfo.
     */
    private boolean isLikeable() {
        return articleInfo == null ? isLikeable : articleInfo.isLikeable;
    }

    private boolean cannotWriteComment() {
        return articleInfo == null ? !isCommentWritable : !articleInfo.isCommentWritable;
    }

    private int getCafeMemberLevel() {
        return articleInfo == null ? cafeMemberLevel : articleInfo.cafeMemberLevel;
    }

    /**
     * -1 stands for no parent and is what article mode passes when building comments and requests.
     */
    int getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    @Override
    public void refresh() {
        loadArticle(true);
    }

    /**
     * Every load first fetches cafe status, which is later handed to adapter.setArticle together
     * with the article.
     */
    private void loadArticle(final boolean showProgress) {
        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                applyArticleResponse(((Responses.CafeStatusResponse) response), isRepliesView(), true, showProgress, null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    /**
     * Loads call this with reloadArticle true, and the detail callback calls it with false.
     * Example in article mode: the first call cancels any comment request, fetches the detail and
     * returns. The callback stores articleInfo and calls again with false, which fills the
     * adapter, requests comment page -1, sends the read log, runs done and stops the spinner.
     */
    private void applyArticleResponse(Responses.CafeStatusResponse statusResponse, final boolean isRepliesMode, final boolean reloadArticle, final boolean showProgress, final Runnable done) {
        // Cancelling the comment request on reload clears the single-request guard, so the fresh
        // page request below is not refused.
        if (reloadArticle) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }
        }

        // Replies mode requests the parent's reply page without fetching the article, and done
        // runs as soon as that request starts, not when it finishes.
        if (isRepliesMode) {
            adapter.setParentComment(parentComment);

            // 댓글 목록을 받아오는 중이 아니라면 시작한다
            requestCommentsOfParent(parentComment.getReplyPageNo());
        } else {
            // The detail is fetched on every reload, or whenever articleInfo is still missing.
            if (articleInfo == null || reloadArticle) {
                // 게시글을 디테일 api 를 통해 가져온다.

                ArticleRequests.getArticle(articleId)
                        .showProgress(showProgress)
                        .execute(getContext(), new RequestListener() {
                            @Override
                            public void onSuccess(@NonNull Response response) {
                                handleArticle(((ArticleQuery) response));
                            }

                            public void handleArticle(@NonNull ArticleQuery response) {
                                hideLoading();
                                articleInfo = response;
                                applyArticleResponse(statusResponse, false, false, false, done);
                            }

                            @Override
                            public void onFailure(@NonNull PlugError error) {
                                showError(error);
                            }
                        });
                // The early return skips done and the spinner reset, and the nested call performs
                // both once the article arrives. If the request fails, only showError is called.
                return;
            } else {
                adapter.setArticle(articleInfo, statusResponse);

                // 게시글 정보가 있다면 댓글 목록을 받아온다
                requestComments(-1);

                // read log 보내기
                sendArticleRead();
            }
        }
        if (done != null) {
            done.run();
        }

        // Stops the pull-to-refresh spinner after each completed pass, whichever mode ran.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onWrite(WriteFragmentView.WriteCompletedEvent event) {
        // 일단 전부 새로고침한다
        refresh();
    }

    /**
     * The page id is passed to the request unchanged; applyArticleResponse uses -1 for the first
     * load.
     */
    private void requestComments(int pageId) {
        executeCommentRequest(CommentRequests.getComments(articleId, pageId));
    }

    private void requestCommentsOfParent(int pageId) {
        executeCommentRequest(CommentRequests.getReplies(articleId, getParentCommentNo(), pageId));
    }

    /**
     * A call made while another request is pending is dropped, not queued. For example, a
     * refreshCommentPage call during the initial load fetches nothing.
     */
    private void executeCommentRequest(final Request<CommentListResponse> request) {
        if (pendingRequest != null) {
            // 이미 요청중...
            return;
        }

        pendingRequest = request;
        request.execute(getContext(), new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                handleCommentPage((CommentListResponse) response);
            }

            public void handleCommentPage(@NonNull final CommentListResponse response) {
                // A failed or empty response only clears the guard and leaves the list unchanged.
                if (!response.success || response.result == null) {
                    pendingRequest = null;
                    return;
                }

                CommentPage pageModel = response.result;
                // Example: the replies screen opens on page 3, which holds 7 replies. Those 7 are
                // parked in pendingComments, the guard is cleared and prevPage is requested. If
                // that page is full or is the first page, the 7 are appended after its entries and
                // the merged page goes to the adapter.
                if (isRepliesView() && !pageModel.isFirstPage() && pageModel.commentList.size() < ReplyRequest.REPLIES_PER_PAGE) {
                    // 답글 화면이고 첫 페이지가 아니면서 댓글이 20개 미만이면 이전 페이지도 요청한다
                    pendingComments = response.result.commentList;
                    pendingRequest = null;

                    requestCommentsOfParent(response.result.pageModel.prevPage);
                } else {
                    // Parked replies come from the later page, so appending them after this page's
                    // entries keeps the order.
                    if (pendingComments != null) {
                        pageModel.commentList.addAll(pendingComments);
                        pendingComments = null;
                    }

                    adapter.addCommentPage(pageModel);
                    pendingRequest = null;
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // A network failure only clears the guard, so a later request can still run.
                pendingRequest = null;
            }
        });
    }

    /**
     * Checks run in this order: the article must be loaded in article mode, then the user must be
     * logged in, then allowed to comment. If the user is not logged in, the login builder gets a
     * listener that calls this method again with the same comment after a successful login.
     */
    private void writeComment(Comment comment) {
        if (isArticleView() && articleInfo == null) {
            return;
        }

        // 로그인을 확인
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            // 로그인 창을 띄우고, 로그인이 성공하면 댓글쓰기로 이동한다.
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forComment(this, comment))
                    .setMessage(getResources().getString(R.string.need_login), null).show();
        } else {
            if (cannotWriteComment()) {
                // Replies mode reads the description from the arguments instead of articleInfo.
                final String message = isArticleView() ? articleInfo.commentAuthDesc : commentAuthDesc;
                // An empty description falls back to the generic permission-error string.
                if (TextUtils.isEmpty(message)) {
                    AlertDialogFragmentView.alert(getContext(), getString(R.string.comment_write_permission_error)).show();
                } else {
                    AlertDialogFragmentView.alert(getContext(), message).show();
                }
            } else {
                commentInputPresenter.show(comment, getCafeMemberLevel());
            }
        }
    }

    /**
     * Dismisses only when the input is visible, so handlers can call this without checking its
     * state first.
     */
    public void hideCommentInput() {
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.dismiss();
        }
    }

    /**
     * A null comment from the adapter at that index is ignored.
     */
    public void onCommentClicked(int index, boolean isReplyButton) {
        ReplyRequest comment = adapter.getComment(index);
        if (comment != null) {
            replyToComment(comment, isReplyButton);
        }
    }

    /**
     * In replies mode, tapping the parent starts a plain reply, and tapping another reply starts
     * one that carries that reply's userIdNo and userName. In article mode, the tap opens the
     * replies screen for the tapped comment.
     */
    public void replyToComment(final ReplyRequest comment, final boolean isReplyButton) {
        if (isRepliesView()) {
            if (comment.commentNo == getParentCommentNo()) {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            } else {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), comment.userIdNo, comment.userName));
            }
        } else {
            // Logged-out users still go on to the replies screen. The permission message appears
            // only for a logged-in user who pressed the reply button.
            if (isReplyButton && cannotWriteComment() && LoginHelper.getInstance().isLogin(getContext())) {
                final String message = TextUtils.isEmpty(articleInfo.commentAuthDesc)
                        ? getString(R.string.comment_write_permission_error)
                        : articleInfo.commentAuthDesc;
                AlertDialogFragmentView.alert(getContext(), message).show();
            } else {
                // 댓글 리스트 탭의 상세 페이지로 들어간다
                hideCommentInput();
                TabsHelper.openReplies(articleId, articleInfo, comment, isReplyButton);
            }
        }
    }

    /**
     * Article mode uses pageId and replies mode uses parentPageId. Either request is dropped if
     * another one is pending.
     */
    void refreshCommentPage(int pageId, int parentPageId) {
        hideCommentInput();

        if (isArticleView()) {
            requestComments(pageId);
        } else {
            requestCommentsOfParent(parentPageId);
        }
    }

    /**
     * The report item is always hidden for comments, so the menu offers only edit and delete.
     */
    public void showCommentMenu(View view, final ReplyRequest comment) {
        hideCommentInput();

        PopupMenu popupMenu = PopupMenuHelper.show(view, R.menu.article_more_actions, item -> {
            if (item.getItemId() == R.id.contents_edit) {
                editComment(comment);
            } else if (item.getItemId() == R.id.contents_delete) {
                deleteComment(comment);
            }
            return true;
        });
        popupMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
    }

    /**
     * Keeps the existing commentNo instead of -1, so onCommentInput updates the comment in place
     * instead of appending it.
     */
    private void editComment(ReplyRequest comment) {
        Comment editComment = Comment.newComment(comment.commentNo, articleId, getParentCommentNo(), comment.getTargetUserIdNo(), comment.getTargetUserName());
        editComment.content = comment.getContent();
        writeComment(editComment);
    }

    @Subscribe
    public void onCommentInput(CommentInputPresenter.CommentSubmittedEvent event) {
        // Events without a response are ignored.
        if (event.response == null) {
            return;
        }

        if (event.comment.articleId == articleId) {
            if (event.comment.id == -1) {
                // 처리 1 : adapter 목록 갱신
                boolean addingComment = (isArticleView() && event.from == CommentInputPresenter.From.ARTICLE) || (isRepliesView() && event.from == CommentInputPresenter.From.REPLIES);
                if (addingComment) {
                    adapter.addComment(event.response);
                    // The selection is posted with a 100 ms delay instead of being set inside this
                    // handler.
                    getListView().postDelayed(() -> getListView().setSelection(getListView().getCount() - 1), 100);
                }

                applyCommentResult(event.response);
            } else {
                adapter.updateComment(event.response.result.comment);
            }
        }
    }

    /**
     * Acts only in replies mode. It takes the top-level comment, which is the comment itself if it
     * is top-level and response.result.parent otherwise, and updates it. It then posts the current
     * replies and count so that onArticleLoadResult on the article screen for the same article can
     * update its copy.
     */
    private void applyCommentResult(CommentResponse response) {
        if (isRepliesView()) {
            ReplyRequest parent = response.result.comment.isTopLevel() ? response.result.comment : response.result.parent;
            adapter.updateComment(parent);

            ArticleLoadResult result = new ArticleLoadResult();
            result.articleId = articleId;
            result.comment = parent;
            result.comments = adapter.getComments();
            result.totalCount = response.result.count;
            postEvent(result);
        }
    }

    @Subscribe
    public void onArticleLoadResult(ArticleLoadResult result) {
        // The replies screen also receives its own posted result but skips it here, because only
        // the article screen applies it.
        if (isArticleView() && result.articleId == articleId) {
            adapter.applyLoadResult(result);
        }
    }

    /**
     * Asks for confirmation first. On success the adapter drops the comment and the change is
     * propagated as for a new reply, and an unsuccessful response shows its error message in a
     * toast.
     */
    private void deleteComment(final ReplyRequest comment) {
        hideCommentInput();

        AlertDialogFragmentView.confirm(getContext(),
                getString(R.string.delete_confirm_message))
                .setOnConfirmListener(new AlertDialogFragmentView.AlertDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommentRequests.deleteComment(articleId, comment)
                                .checkNetworkConnected(true)
                                .execute(getContext(), new RequestListener() {
                                    @Override
                                    public void onSuccess(@NonNull Response response) {
                                        handleDeleteResult(((CommentResponse) response));
                                    }

                                    public void handleDeleteResult(@NonNull CommentResponse result) {
                                        if (result.success) {
                                            adapter.removeComment(result);
                                            applyCommentResult(result);
                                        } else {
                                            Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }).show();
    }

    @Subscribe
    public void onScreenEvent(GlinkScreenHelper.ScreenChangedEvent event) {
        // A screen change closes the input and redraws only the rows currently on screen.
        hideCommentInput();
        refreshListVisibleItems();
    }

    /**
     * The writer sees edit and delete, and everyone else sees only report. articleInfo must
     * already be loaded.
     */
    public void showArticleMenu(View view) {
        hideCommentInput();

        PopupMenu popupMenu = PopupMenuHelper.show(view, R.menu.article_more_actions, item -> {
            if (item.getItemId() == R.id.contents_edit) {
                ArticleActions.openEditor(getContext(), articleInfo.articleId);
            } else if (item.getItemId() == R.id.contents_delete) {
                ArticleActions.deleteArticle(getContext(), this, articleInfo.articleId, false);
            } else if (item.getItemId() == R.id.contents_report) {
                reportArticle(false);
            }
            return true;
        });
        if (articleInfo.isWriter) {
            popupMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Only marks the article deleted in articleInfo and does not touch the adapter.
     */
    public void deleteArticle() {
        articleInfo.markDeleted();
    }

    public void scrollToTop() {
        adapter.scrollToTop(getContext(), articleId);
    }

    /**
     * Removes this screen from the tab stack, then opens the article list for menuId.
     */
    public void showArticleTab(int menuId) {
        TabsHelper.popBack();

        TabsHelper.openArticles(menuId, true, false);
    }

    public void shareComment(ReplyRequest comment) {
        adapter.shareComment(getContext(), comment, articleId);
    }

    /**
     * Works in three stages: login, then confirmation, which calls this method again with true,
     * then the request. After a login, LoggedInListener calls this with false, so confirmation is
     * still asked for.
     */
    void reportArticle(boolean confirmed) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            // 로그인 창을 띄우고, 로그인이 성공하면 신고를 진행한다.
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forReport(this))
                    .setMessage(getString(R.string.need_login), null).show();
        } else if (!confirmed) {
            AlertDialogFragmentView.confirm(getContext(), getString(R.string.article_report_alert_message))
                    .setOnConfirmListener(new AlertDialogFragmentView.AlertDialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportArticle(true);
                        }
                    }).show();
        } else {
            ArticleRequests
                    .reportArticle(articleId)
                    .checkNetworkConnected(true)
                    .execute(getContext(), new RequestListener() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            handleReportResult(((Responses.ReportResult) response));
                        }

                        public void handleReportResult(@NonNull Responses.ReportResult result) {
                            if (result.success) {
                                Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            // Network or API failures show the error's message in a toast. An
                            // unsuccessful result on success shows nothing.
                            Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Closes the input, then checks login. The login callback calls openProfileIfLoggedIn directly
     * and skips this step.
     */
    public void openProfile(String userId, boolean isWriter) {
        hideCommentInput();
        openProfileIfLoggedIn(userId, isWriter);
    }

    /**
     * Logged-out users get the login dialog, and the listener repeats this call with the same
     * userId and isWriter after a successful login.
     */
    final void openProfileIfLoggedIn(String userId, boolean isWriter) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            // 로그인 창을 띄우고, 로그인이 성공하면 프로필로 이동한다.
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forProfile(this, userId, isWriter))
                    .setMessage(getString(R.string.need_login), null).show();
        } else {
            TabsHelper.openProfile(userId, isWriter);
        }
    }

    /**
     * Sent after each completed article load in article mode, including each pull-to-refresh.
     */
    private void sendArticleRead() {
        new ArticleStats.Updater(articleId).sendRead(getContext());
    }

    /**
     * Same split as openProfile: the input closes here, and the login callback re-enters at
     * likeArticleIfLoggedIn.
     */
    public void likeArticle() {
        hideCommentInput();
        likeArticleIfLoggedIn();
    }

    final void likeArticleIfLoggedIn() {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            // 로그인 창을 띄우고, 로그인이 성공하면 좋아요를 진행한다.
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forLike(this))
                    .setMessage(getString(R.string.need_login), null).show();
        } else if (!isLikeable()) {
            // Falls back to the generic no-permission string when likeAuthDesc is empty.
            AlertDialogFragmentView.alert(getContext(), TextUtils.isEmpty(articleInfo.likeAuthDesc)
                    ? getString(R.string.no_permissions)
                    : articleInfo.likeAuthDesc).show();
        } else {
            new ArticleStats.Updater(articleId).like(getContext());
        }
    }

    @Subscribe
    public void onLikeEvent(ArticleStats.LikeEvent event) {
        // Like results for other articles are ignored.
        if (event.articleId == articleId) {
            adapter.applyLike(event);
        }
    }

    private void refreshListVisibleItems() {
        // The adapter is null until onViewCreated, so an earlier call does nothing.
        if (adapter != null) {
            adapter.refreshVisibleItems(getListView(), getListView().getFirstVisiblePosition(), getListView().getLastVisiblePosition());
        }
    }

    /**
     * Bus payload sent from a replies screen to the article screen. It carries the parent comment,
     * its current replies and the updated count.
     */
    static class ArticleLoadResult {
        int articleId;
        ReplyRequest comment;
        List<ReplyRequest> comments;
        CommentCount totalCount;
    }

    /**
     * Keeps the view only through a WeakReference, so a pending login does not keep a closed
     * screen reachable.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        /**
         * Selects which action onLoggedIn repeats after the screen reloads.
         */
        enum After {
            COMMENT,
            LIKE,
            PROFILE,
            REPORT
        }

        final After after;
        final WeakReference<ArticleFragmentView> viewRef;
        final Comment comment;
        final String userId;
        final boolean isWriter;

        /**
         * Fields that a given action does not use are null or false, as set by the factory
         * methods.
         */
        private LoggedInListener(After after, ArticleFragmentView view, Comment comment, String userId, boolean isWriter) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.userId = userId;
            this.isWriter = isWriter;
        }

        private static LoggedInListener forLike(ArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }

        private static LoggedInListener forComment(ArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.COMMENT, view, comment, null, false);
        }

        private static LoggedInListener forProfile(ArticleFragmentView view, String userId, boolean isWriter) {
            return new LoggedInListener(After.PROFILE, view, null, userId, isWriter);
        }

        private static LoggedInListener forReport(ArticleFragmentView view) {
            return new LoggedInListener(After.REPORT, view, null, null, false);
        }

        @Override
        public void onLoggedIn(boolean success) {
            // Nothing happens when the login failed or there is no current context to run requests
            // in.
            if (GlinkScreenHelper.getCurrentContext() == null || !success) {
                return;
            }

            // After a successful login, cafe status is fetched again and applyArticleResponse
            // reloads the screen with progress shown. The saved action runs as the done callback,
            // once the reload pass completes.
            final ArticleFragmentView view = viewRef.get();
            if (view == null) {
                return;
            }

            // 로그인 성공. 화면을 다시 가져온다.
            ApiRequests.requestCafeStatus(GlinkScreenHelper.getCurrentContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    // 화면을 갱신한 뒤 로그인 전에 하려던 동작을 이어서 한다.
                    view.applyArticleResponse((Responses.CafeStatusResponse) response, view.isRepliesView(), true, true, new Runnable() {
                        @Override
                        public void run() {
                            // The reference is read again because done runs after the network
                            // round trips, by which time the view may be gone.
                            ArticleFragmentView target = viewRef.get();
                            if (target == null) {
                                return;
                            }
                            // COMMENT repeats writeComment with the saved comment. LIKE and
                            // PROFILE call the IfLoggedIn variants, which check login again.
                            // REPORT starts at the unconfirmed stage.
                            switch (after) {
                                case COMMENT:
                                    target.writeComment(comment);
                                    break;
                                case LIKE:
                                    target.likeArticleIfLoggedIn();
                                    break;
                                case PROFILE:
                                    target.openProfileIfLoggedIn(userId, isWriter);
                                    break;
                                case REPORT:
                                    target.reportArticle(false);
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // If the status request fails, only showError runs and the saved action is
                    // dropped.
                    view.showError(error);
                }
            });
        }
    }
}
