/*
 * Builds the presenter for each plug screen from its fragment view. For the media, search and
 * profile screens it picks a member or a guest implementation, using the login state read when the
 * presenter is created. The home and banner presenters come from one factory each, with no login
 * check. Each method returns a new presenter and keeps nothing.
 */
package com.naver.plug.ui;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.ui.banner.BannerPresenter;
import com.naver.plug.ui.banner.BannerPresenterFactory;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaPresenter;
import com.naver.plug.ui.media.allmedia.AllMediaPresenter;
import com.naver.plug.ui.media.guest.GuestAllMediaPresenterFactory;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.profile.ProfileMainPresenter;
import com.naver.plug.ui.profile.guest.GuestProfileMainPresenterFactory;
import com.naver.plug.ui.profile.member.ProfileMainPresenterFactory;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;
import com.naver.plug.ui.samsung.SamsungHomePresenter;
import com.naver.plug.ui.samsung.SamsungHomePresenterFactory;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;
import com.naver.plug.ui.search.guest.GuestSearchArticlesPresenterFactory;
import com.naver.plug.ui.search.member.SearchArticlesPresenterFactory;

/**
 * Static helpers only. Callers pass the view the presenter will drive.
 */
public class PresenterFactory {

    public static SamsungHomePresenter createSamsungHomePresenter(
            SamsungHomeFragmentView view
    ) {
        return SamsungHomePresenterFactory.create(view);
    }

    public static BannerPresenter createBannersPresenter(
            BannersFragmentView view
    ) {
        return BannerPresenterFactory.create(view);
    }

    /**
     * A logged-in user gets the member media presenter, built by AllMediaPresenter.create directly
     * rather than through a separate factory.
     */
    public static MediaPresenter createAllMediaPresenter(
            AllMediaFragmentView view
    ) {
        // The branch is fixed when the presenter is built. If the user logs in or out later, the
        // returned presenter stays as it is, and only a new call here picks the other branch.
        if (GlinkScreenHelper.isLoggedIn()) {
            return AllMediaPresenter.create(view);
        } else {
            return GuestAllMediaPresenterFactory.create(view);
        }
    }

    /**
     * Same login split as the media screen, with a member and a guest search presenter.
     */
    public static SearchArticlesPresenter createSearchArticlesPresenter(
            SearchArticlesFragmentView view
    ) {
        if (GlinkScreenHelper.isLoggedIn()) {
            return SearchArticlesPresenterFactory.create(view);
        } else {
            return GuestSearchArticlesPresenterFactory.create(view);
        }
    }

    /**
     * Same login split for the profile screen.
     */
    public static ProfileMainPresenter createProfileMainPresenter(
            ProfileMainFragmentView view
    ) {
        if (GlinkScreenHelper.isLoggedIn()) {
            return ProfileMainPresenterFactory.create(view);
        } else {
            return GuestProfileMainPresenterFactory.create(view);
        }
    }
}
