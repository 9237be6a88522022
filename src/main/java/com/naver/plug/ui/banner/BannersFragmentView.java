/*
 * Shows the home tab, whose data comes from a BannerPresenter that PresenterFactory creates once
 * the views are bound. The presenter calls back package-private methods: showCoverBanner() for the
 * cafe's name, description and cover image, showMenuBanners() for the notice and event banners,
 * and showMessage() for an error. refresh() asks the same presenter to load again.
 */
package com.naver.plug.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.ui.PresenterFactory;

/**
 * The home tab: the cafe's cover banner (name, description, cover image) and the notice and
 * event banners, each of which opens its menu's article list.
 */
public class BannersFragmentView extends PlugFragmentView {

    /**
     * Stays null until onViewCreated, which is why refresh() checks it.
     */
    private BannerPresenter presenter;
    private ImageView coverImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView messageText;
    private View noticeBanner;
    private View eventBanner;

    public BannersFragmentView(Context context) {
        super(context);
    }

    public static BannersFragmentView newInstance(Context context) {
        return new BannersFragmentView(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverImage = view.findViewById(R.id.banner_cover_image);
        titleText = view.findViewById(R.id.banner_title);
        descriptionText = view.findViewById(R.id.banner_description);
        messageText = view.findViewById(R.id.banner_message);
        noticeBanner = view.findViewById(R.id.banner_notice);
        eventBanner = view.findViewById(R.id.banner_event);

        // The presenter needs every view field bound before load(), because its callbacks write to
        // them.
        presenter = PresenterFactory.createBannersPresenter(this);
        presenter.load();
    }

    @Override
    public void refresh() {
        // A refresh that arrives before the view exists does nothing.
        if (presenter != null) {
            presenter.load();
        }
    }

    void showCoverBanner(Responses.CafeInfo cafeInfo) {
        titleText.setText(cafeInfo.cafeName);
        descriptionText.setText(cafeInfo.desc);
        // An empty or null URL leaves the current image in place instead of clearing it.
        if (!TextUtils.isEmpty(cafeInfo.topCoverImageUrl)) {
            Glide.with(getContext()).load(cafeInfo.topCoverImageUrl).into(coverImage);
        }
    }

    /**
     * A banner shows only when the cafe has its menu (a menu id above 0).
     */
    void showMenuBanners(Responses.CafeStatusResponse status) {
        // A successful status hides any earlier error message.
        messageText.setVisibility(View.GONE);
        bindMenuBanner(noticeBanner, status.noticeMenuId);
        bindMenuBanner(eventBanner, status.eventMenuId);
    }

    /**
     * Shown alongside the banners, which stay as they were.
     */
    void showMessage(String message) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    private void bindMenuBanner(View banner, final int menuId) {
        // The listener is set even on a hidden banner, where it cannot be tapped. For example,
        // noticeMenuId 0 hides the notice banner and eventMenuId 12 shows the event banner.
        banner.setVisibility(menuId > 0 ? View.VISIBLE : View.GONE);
        banner.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Opens the article list of the menu id captured when the banner was bound, so
                // each reload rebinds it.
                TabsHelper.openArticles(menuId, true, false);
            }
        });
    }
}
