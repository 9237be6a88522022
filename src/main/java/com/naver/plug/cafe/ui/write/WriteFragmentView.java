package com.naver.plug.cafe.ui.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Articles;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The cafe write page, over the whole tab area: what is written (a new article on a menu, or an
 * edit of an article, which starts from the article's text) with its subject and content fields.
 * Post saves it through the web API. Cancel and Back close it; the subject and content typed
 * stay in the WritingArticle unless the page resets it after a cancel. The Moot page
 * (MootWriteFragmentView) shares the page and writes through the Moot API instead.
 */
public class WriteFragmentView extends PlugFragmentView {

    /**
     * The page holds the caller's WritingArticle itself, not a copy, so what Back or a save writes
     * into it is seen by whoever passed it in.
     */
    protected WritingArticle writingArticle;
    protected boolean isResetAfterCancel;
    protected EditText subjectEdit;
    protected EditText contentEdit;

    public WriteFragmentView(Context context) {
        super(context);
    }

    public static WriteFragmentView newInstance(Context context, WritingArticle writingArticle,
                                                boolean isResetAfterCancel, boolean isReplaceWriteTab) {
        WriteFragmentView fragmentView = new WriteFragmentView(context);
        fragmentView.writingArticle = writingArticle;
        fragmentView.isResetAfterCancel = isResetAfterCancel;
        return fragmentView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // No parent is given, so the root's layout attributes are not turned into parent params
        // here and the view is not attached.
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = view.findViewById(R.id.write_title);
        subjectEdit = view.findViewById(R.id.write_subject);
        contentEdit = view.findViewById(R.id.write_content);

        // An edit's title carries the article id and a new article's title carries the menu id.
        // Subclasses pick the new-article string through newTitleRes.
        titleText.setText(writingArticle.isEdit()
                ? getContext().getString(R.string.write_edit_title, writingArticle.articleId)
                : getContext().getString(newTitleRes(), writingArticle.menuId));
        subjectEdit.setText(writingArticle.subject);
        contentEdit.setText(writingArticle.content);
        // Only an edit with no subject kept yet loads the server's copy. An edit reopened with
        // text kept by Back starts from that text instead.
        if (writingArticle.isEdit() && writingArticle.subject.isEmpty()) {
            loadEditedArticle();
        }

        // SafeClickListener drops a second tap within 500 ms, so a double tap on Cancel or Post
        // acts only once.
        view.findViewById(R.id.write_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.write_post).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                post();
            }
        });
    }

    /**
     * Creates (or, for an edit, saves) the article. Once saved the page closes and the pages
     * reload; a refusal shows the API's message and keeps what was typed.
     */
    protected void post() {
        // The text is read at tap time, so the request sends what is on screen, not what
        // WritingArticle holds.
        String subject = subjectEdit.getText().toString();
        String content = contentEdit.getText().toString();
        (writingArticle.isEdit() ? ArticleRequests.modifyArticle(writingArticle.articleId, subject, content)
                : ArticleRequests.createArticle(writingArticle.menuId, subject, content)).execute(getContext(), new RequestListener<Responses.ReportResult>() {
            @Override
            public void onSuccess(@NonNull Responses.ReportResult result) {
                // The kept text is cleared before the page closes, so a later page opened on the
                // same WritingArticle starts empty. The bus event then reloads the article
                // screens.
                closeSaved();
                WriteHelper.onArticleSaved(getContext());
                showMessage(R.string.article_save_complete_message);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // The fields are left as they are, so the user can try again.
                showError(error);
            }
        });
    }

    /**
     * Nothing to reload: the page's state is in its fields.
     */
    @Override
    public void refresh() {
    }

    /** The title of a new article, with the menu written on. */
    protected int newTitleRes() {
        return R.string.write_new_title;
    }

    /** Forgets what was typed and closes the page, once it has been saved. */
    protected void closeSaved() {
        // A save always clears the kept text, whatever isResetAfterCancel says.
        writingArticle.subject = "";
        writingArticle.content = "";
        TabsHelper.popBack();
    }

    /**
     * An edit starts from the article's current subject and content.
     */
    protected void loadEditedArticle() {
        ArticleRequests.getArticle(writingArticle.articleId).execute(getContext(), new RequestListener<Articles.ArticleQuery>() {
            @Override
            public void onSuccess(@NonNull Articles.ArticleQuery article) {
                // This overwrites both fields when the answer arrives.
                subjectEdit.setText(article.subject);
                contentEdit.setText(article.content);
            }
        });
    }

    /**
     * Keeps (or, with isResetAfterCancel, clears) what was typed and closes the page.
     */
    public void onBackPressed() {
        // Without the reset, the next page opened on this WritingArticle gets these fields back.
        // An edit with a non-empty subject then skips loading the article.
        writingArticle.subject = isResetAfterCancel ? "" : subjectEdit.getText().toString();
        writingArticle.content = isResetAfterCancel ? "" : contentEdit.getText().toString();
        TabsHelper.popBack();
    }

    /**
     * Posted on the bus when an article has been saved; the article screens reload.
     */
    public static class WriteCompletedEvent {
    }
}
