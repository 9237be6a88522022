package com.naver.plug.ui.profile.member;

import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.profile.ProfileMainPresenter;

/**
 * Makes the signed-in member's profile presenter: their own articles when their own profile is
 * asked for, else the asked-for member's.
 */
public class ProfileMainPresenterFactory {

    public static ProfileMainPresenter create(final ProfileMainFragmentView view) {
        return new ProfileMainPresenter() {
            @Override
            public void start() {
                if (view.isMyProfile()) {
                    // The member's own articles are asked for by MY_PROFILE_ID, not by their id.
                    // true marks them as the member's own.
                    view.showArticlesOf(ProfileMainFragmentView.MY_PROFILE_ID, true);
                } else {
                    // Another member's articles, not marked as the signed-in member's own.
                    view.showArticlesOf(view.getWriter(), false);
                }
            }
        };
    }
}
