package com.naver.plug.moot.ui.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * The Moot (lounge) write page, over the whole tab area: the board written on (its boards were
 * checked before it opened), or the post edited (which starts from its text), with the subject
 * and content fields. Post uploads it, telling the steps on the bus (MootUploaderEvent); the main
 * screen tells the result. Cancel and Back close it; the
 * subject and content typed stay in the WritingArticle unless the page resets it after a cancel.
 */
public class MootWriteFragmentView extends PlugFragmentView {

    private WritingArticle writingArticle;
    private boolean isResetAfterCancel;
    private EditText subjectEdit;
    private EditText contentEdit;

    public MootWriteFragmentView(Context context) {
        super(context);
    }

    public static MootWriteFragmentView newInstance(Context context, WritingArticle writingArticle,
                                                    boolean isResetAfterCancel, boolean isReplaceWriteTab) {
        MootWriteFragmentView fragmentView = new MootWriteFragmentView(context);
        fragmentView.writingArticle = writingArticle;
        fragmentView.isResetAfterCancel = isResetAfterCancel;
        return fragmentView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_moot_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = (TextView) view.findViewById(R.id.moot_write_title);
        subjectEdit = (EditText) view.findViewById(R.id.moot_write_subject);
        contentEdit = (EditText) view.findViewById(R.id.moot_write_content);

        titleText.setText(writingArticle.isEdit()
                ? getContext().getString(R.string.write_edit_title, writingArticle.articleId)
                : getContext().getString(R.string.moot_write_board_title, writingArticle.menuId));
        subjectEdit.setText(writingArticle.subject);
        contentEdit.setText(writingArticle.content);
        if (writingArticle.isEdit() && writingArticle.subject.isEmpty()) {
            MootApi.getPost(writingArticle.articleId, response -> {
                if (response.data != null) {
                    subjectEdit.setText(response.data.getTitle());
                    contentEdit.setText(response.data.getContent() == null ? "" : response.data.getContent().getText());
                }
            }, error -> {
            });
        }

        view.findViewById(R.id.moot_write_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.moot_write_post).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                post();
            }
        });
    }

    /**
     * Creates (or, for an edit, modifies) the post: START when sent, then SUCCESS, after which the
     * page closes, or ERROR with the API's message, keeping what was typed.
     */
    private void post() {
        BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.START, null, null));
        MootApi.writePost(writingArticle.communityInfo.lounge.loungeNo, writingArticle.menuId, writingArticle.articleId,
                subjectEdit.getText().toString(), contentEdit.getText().toString(), response -> {
                    writingArticle.subject = "";
                    writingArticle.content = "";
                    TabsHelper.popBack();
                    BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.SUCCESS,
                            new PostingStepData(response.data, writingArticle.isEdit(), 0, 0), null));
                    BusProvider.post(new PostWrittenEvent());
                }, error -> BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.ERROR, null, error.errorMessage)));
    }

    @Override
    public void refresh() {
    }

    /**
     * Keeps (or, with isResetAfterCancel, clears) what was typed and closes the page.
     */
    public void onBackPressed() {
        writingArticle.subject = isResetAfterCancel ? "" : subjectEdit.getText().toString();
        writingArticle.content = isResetAfterCancel ? "" : contentEdit.getText().toString();
        TabsHelper.popBack();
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
