package com.naver.plug.ui.media.guest;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.allmedia.AllMediaPresenter;

/**
 * Presenter of the media grid for a visitor: the member's grid and viewer, loaded without a
 * session refresh; the write button asks to sign in (the media tab rebuilds its pages with the
 * member presenter once signed in).
 */
class GuestAllMediaPresenter extends AllMediaPresenter {

    GuestAllMediaPresenter(AllMediaFragmentView view, Menu menu) {
        super(view, menu);
    }

    @Override
    public void initView() {
        super.initView();
        // The sign-in result is ignored here, because the media tab rebuilds its pages once the
        // visitor is signed in.
        view.findViewById(R.id.article_write).setOnClickListener(v ->
                LoginHelper.getInstance().builder(view.getContext(), success -> {
                }).setMessage(view.getString(R.string.need_login), null).show());
    }

    @Override
    public void requestMedia() {
        // The view is updated before the reload starts. No session refresh comes first.
        view.updateList();
        mediaDataSource.reload();
    }

    /** The write button asks to sign in instead; nothing is posted. */
    @Override
    public void trackPostClick() {
    }
}
