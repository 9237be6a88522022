/*
 * Deletes the post shown by a MootArticleFragmentView when the user confirms the delete dialog. On
 * click it logs a statistics event with the post number and sends the delete request for the
 * current lounge, the fragment's menuId and that post number. On success it pops the tab back and
 * posts a DeletedEvent. On failure it shows the write-permission alert.
 */
package com.naver.plug.moot.ui.article;

import android.content.DialogInterface;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.moot.api.request.MootApi;

class DeleteArticleListener extends AlertDialogFragmentView.AlertDialogListener {

    /**
     * onClick reads fragment.articleResponse.data directly, so this listener relies on the post
     * having loaded before the dialog is confirmed.
     */
    final MootArticleFragmentView fragment;

    DeleteArticleListener(MootArticleFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The post number is narrowed to int only for the statistics call; the delete request
        // below gets the full value.
        ClickStatistics.logWithId(JackpotEvent.CLICK.ARTICLE_DETAIL_DELETE_ARTICLE,
                (int) fragment.articleResponse.data.getPostNo());
        MootApi.deletePost(GlinkScreenHelper.getConfig().getLoungeNo(),
                fragment.menuId,
                fragment.articleResponse.data.getPostNo(),
                response -> {
                    TabsHelper.popBack();
                    // The event carries the fragment's articleId rather than the post number, so
                    // subscribers match it against the id the screen was created with.
                    fragment.postEvent(new ArticleActions.DeletedEvent(fragment.articleId));
                },
                error -> fragment.showWritePermissionError());
    }
}
