/*
 * Shows one article as a page: onCreate reads the article id from the arguments, onViewCreated
 * finds the views, wires the WebView's full-screen video handling and the back button, and then
 * calls refresh. refresh loads the article and fills the subject, the comment-count button and the
 * WebView. Full-screen video from the page is handed to the main fragment view, reached through
 * MainActivityHolder, which shows it and later hides it again.
 */
package com.naver.plug.cafe.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Articles;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.ui.main.MainFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * An article shown as a web page: its subject, writer and (HTML) content in a WebView, and a button
 * to its comments page. A video the page plays full screen is shown above the whole main screen.
 */
public class WebViewArticleFragmentView extends PlugFragmentView {

    /**
     * Stays 0 when no arguments were set; refresh asks for whatever id is held here.
     */
    private int articleId;
    private TextView subjectText;
    private TextView commentsButton;
    private WebView webView;

    public WebViewArticleFragmentView(Context context) {
        super(context);
    }

    /**
     * The argument key must match the one onCreate reads, or articleId stays 0.
     */
    public static WebViewArticleFragmentView newInstance(Context context, int articleId) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        WebViewArticleFragmentView fragmentView = new WebViewArticleFragmentView(context);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getInt("com.naver.glink.ARG_ARTICLE_ID");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_webview_article, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subjectText = view.findViewById(R.id.webview_article_subject);
        commentsButton = view.findViewById(R.id.webview_article_comments);
        webView = view.findViewById(R.id.webview_article_web);
        // The chrome client passes the page's full-screen requests to the main screen, so a video
        // can cover more than this fragment's own area.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View customView, CustomViewCallback callback) {
                MainFragmentView mainFragmentView = MainActivityHolder.getMainFragmentView();
                if (mainFragmentView != null) {
                    mainFragmentView.showCustomView(customView, callback);
                } else {
                    // With no main fragment view to show it in, the callback reports the custom
                    // view as hidden at once, so the WebView does not wait on a full-screen view
                    // that never appeared.
                    callback.onCustomViewHidden();
                }
            }

            @Override
            public void onHideCustomView() {
                MainFragmentView mainFragmentView = MainActivityHolder.getMainFragmentView();
                if (mainFragmentView != null) {
                    mainFragmentView.hideCustomView();
                }
            }
        });
        view.findViewById(R.id.webview_article_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });
        // Called last because the success callback writes into subjectText, commentsButton and
        // webView, which are only found above.
        refresh();
    }

    @Override
    public void refresh() {
        // Each call starts a new request, and its result overwrites whatever the views show.
        ArticleRequests.getArticle(articleId).execute(getContext(), new RequestListener<Articles.ArticleQuery>() {
            @Override
            public void onSuccess(@NonNull Articles.ArticleQuery article) {
                subjectText.setText(article.subject);
                commentsButton.setText(getContext().getString(R.string.article_comment_count, article.commentCount));
                // The button only gets this listener once the article has loaded, and it passes
                // the loaded article on to the replies page.
                commentsButton.setOnClickListener(v -> TabsHelper.openReplies(articleId, article, null, false));
                // Only the nickname is HTML-escaped; content is added as it comes. For example, a
                // nickname "A&B" with content "<p>hi</p>" gives "<p><b>A&amp;B</b></p><p>hi</p>",
                // and null content adds nothing.
                String html = "<p><b>" + TextUtils.htmlEncode(String.valueOf(article.writerNickname)) + "</b></p>"
                        + (article.content == null ? "" : article.content);
                // The base URL and history URL are null, and the string is read as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // On failure only the subject line changes, to the error text; the button and the
                // page keep what they held.
                subjectText.setText(error.errorMessage);
            }
        });
    }
}
