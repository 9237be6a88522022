package com.naver.plug.ui.profile.guest;

import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.profile.ProfileMainPresenter;

/**
 * Makes the guest's profile presenter: a guest has no profile of their own and is asked to sign
 * in; another member's profile shows that member's articles.
 */
public class GuestProfileMainPresenterFactory {

    public static ProfileMainPresenter create(final ProfileMainFragmentView view) {
        return new ProfileMainPresenter() {
            @Override
            public void start() {
                // Either flag means the visitor's own profile, which a guest doesn't have. writer
                // can be MY_PROFILE_ID even when isMyProfile is false.
                if (view.isMyProfile() || ProfileMainFragmentView.MY_PROFILE_ID.equals(view.getWriter())) {
                    view.showSignInMessage();
                } else {
                    // false, since a guest is never the writer of these articles.
                    view.showArticlesOf(view.getWriter(), false);
                }
            }
        };
    }
}
