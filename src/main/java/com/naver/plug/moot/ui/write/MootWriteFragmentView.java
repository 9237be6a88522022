package com.naver.plug.moot.ui.write;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * The Moot (lounge) write page: the cafe write page on the board written on (its boards were
 * checked before it opened), or on the post edited (which starts from its text). Post uploads it
 * through the Moot API, telling the steps on the bus (MootUploaderEvent); the main screen tells
 * the result.
 */
public class MootWriteFragmentView extends WriteFragmentView {

    public MootWriteFragmentView(Context context) {
        super(context);
    }

    public static MootWriteFragmentView newInstance(Context context, WritingArticle writingArticle,
                                                    boolean isResetAfterCancel, boolean isReplaceWriteTab) {
        // Set directly on the fields, not through a Bundle.
        MootWriteFragmentView fragmentView = new MootWriteFragmentView(context);
        fragmentView.writingArticle = writingArticle;
        fragmentView.isResetAfterCancel = isResetAfterCancel;
        return fragmentView;
    }

    @Override
    protected int newTitleRes() {
        return R.string.moot_write_board_title;
    }

    /**
     * An edit starts from the post's current title and text.
     */
    @Override
    protected void loadEditedArticle() {
        // A failed load is ignored, so the fields keep what they held before.
        MootApi.getPost(writingArticle.articleId, response -> {
            if (response.data != null) {
                subjectEdit.setText(response.data.getTitle());
                // A post without content starts with an empty body.
                contentEdit.setText(response.data.getContent() == null ? "" : response.data.getContent().getText());
            }
        }, error -> {
        });
    }

    /**
     * Creates (or, for an edit, modifies) the post: START when sent, then SUCCESS, after which the
     * page closes, or ERROR with the API's message, keeping what was typed.
     */
    @Override
    protected void post() {
        // START goes out before the request, so listeners can show progress while it runs.
        BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.START, null, null));
        // menuId is the board written on; articleId identifies the post when this is an edit.
        MootApi.writePost(writingArticle.communityInfo.lounge.loungeNo, writingArticle.menuId, writingArticle.articleId,
                subjectEdit.getText().toString(), contentEdit.getText().toString(), response -> {
                    // The page closes before SUCCESS and PostWrittenEvent go out.
                    closeSaved();
                    BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.SUCCESS,
                            new PostingStepData(response.data, writingArticle.isEdit(), 0, 0), null));
                    BusProvider.post(new PostWrittenEvent());
                }, error -> BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.ERROR, null, error.errorMessage)));
    }

    /**
     * Posted on the bus when a post has been uploaded to the board boardNo.
     */
    public static class ArticlePostedEvent {
        public final int boardNo;

        public ArticlePostedEvent(int boardNo) {
            this.boardNo = boardNo;
        }
    }

    /**
     * Posted on the bus when a post has been written; the post screens reload.
     */
    public static class PostWrittenEvent {
    }
}
