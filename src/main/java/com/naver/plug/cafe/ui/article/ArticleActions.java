package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Edit and delete of a whole article, from its more-actions menu.
 */
public class ArticleActions {

    /**
     * Posted once an article is deleted, so lists drop its row.
     */
    public static class DeletedEvent {
        public final int articleId;

        public DeletedEvent(int articleId) {
            this.articleId = articleId;
        }
    }

    /**
     * Opens the write page on the article.
     */
    public static void openEditor(Context context, int articleId) {
        TabsHelper.openWrite(WritingArticle.forArticle(articleId));
    }

    /**
     * Called with false to ask first; the confirm button calls back with true to delete. A deleted
     * article leaves its page and is announced with a DeletedEvent.
     */
    public static void deleteArticle(final Context context, final ArticleFragmentView view, final int articleId, boolean confirmed) {
        // Two passes: the first only asks, and the confirm button calls back in with confirmed
        // true.
        if (!confirmed) {
            AlertDialogFragmentView.confirm(context, context.getString(R.string.delete_confirm_message))
                    .setOnConfirmListener(new AlertDialogFragmentView.AlertDialogListener() {
                        // This override skips the default onConfirmed call. Under
                        // setOnConfirmListener, only the OK button gets here.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteArticle(context, view, articleId, true);
                        }
                    }).show();
            return;
        }
        ArticleRequests.deleteArticle(articleId).checkNetworkConnected(true).execute(context, new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // Order: the page drops the article and is left, then the event lets the lists
                // drop its row.
                view.deleteArticle();
                TabsHelper.popBack();
                BusProvider.post(new DeletedEvent(articleId));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // On failure the page stays and the server's message is shown.
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
