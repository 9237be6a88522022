/*
 * Fills the lounge info page from one community-info request made when the view is created. On
 * success it writes the lounge's name and language code and lists every board name, one per line.
 * On failure it puts the error text in the name field.
 */
package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * The lounge info page (Moot mode's cafe info): the lounge's name, its language and its boards.
 */
public class MootLoungeInfoFragmentView extends PlugFragmentView {

    /**
     * Bound in onViewCreated before refresh() runs; the request callbacks write to them.
     */
    private TextView nameText;
    private TextView languageText;
    private TextView boardsText;

    public MootLoungeInfoFragmentView(Context context) {
        super(context);
    }

    public static MootLoungeInfoFragmentView newInstance(Context context) {
        return new MootLoungeInfoFragmentView(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_moot_lounge_info, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText = view.findViewById(R.id.lounge_info_name);
        languageText = view.findViewById(R.id.lounge_info_language);
        boardsText = view.findViewById(R.id.lounge_info_boards);
        view.findViewById(R.id.lounge_info_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });
        // Loads as soon as the views are bound, so the callbacks never see unset fields.
        refresh();
    }

    @Override
    public void refresh() {
        ApiRequests.requestCommunityInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                // Without a lounge the name and language keep whatever text they already had.
                if (info.lounge != null) {
                    nameText.setText(info.lounge.name);
                    languageText.setText(info.lounge.langCode);
                }
                // Joins the board names one per line. For boards "A" and "B" this builds "A\nB\n",
                // and trim gives "A\nB"; with no boards the text becomes empty.
                StringBuilder boards = new StringBuilder();
                for (MootResponses.MootCommunityInfo.Board board : info.boards) {
                    boards.append(board.name).append('\n');
                }
                boardsText.setText(boards.toString().trim());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // The error replaces the lounge name; the language and board texts are left
                // unchanged.
                nameText.setText(error.errorMessage);
            }
        });
    }
}
