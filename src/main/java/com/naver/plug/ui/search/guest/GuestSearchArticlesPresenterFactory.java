package com.naver.plug.ui.search.guest;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;

/**
 * Makes the guest's search presenter: searching needs a signed-in member, so a guest is asked to
 * sign in.
 */
public class GuestSearchArticlesPresenterFactory {

    public static SearchArticlesPresenter create(final SearchArticlesFragmentView view) {
        return new SearchArticlesPresenter() {
            @Override
            public void search(String query) {
                // Every query ends in the sign-in message, and nothing is requested.
                view.showMessage(view.getContext().getString(R.string.search_sign_in_message));
            }
        };
    }
}
