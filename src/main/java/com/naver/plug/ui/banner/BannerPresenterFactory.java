/*
 * Builds the banners page's presenter as an anonymous class whose load() starts two independent
 * requests with no ordering between them. The cafe-status request drives the notice and event
 * banners or the error message. The cafe-info request, run without a progress indicator, fills the
 * cover banner.
 */
package com.naver.plug.ui.banner;

import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ProgressRequest;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Makes the banners page's presenter: the cafe status gives the notice and event menus, the cafe
 * info gives the cover banner.
 */
public class BannerPresenterFactory {

    public static BannerPresenter create(final BannersFragmentView view) {
        return new BannerPresenter() {
            @Override
            public void load() {
                // Either request may finish first, because each callback updates its own part of
                // the page.
                ApiRequests.requestCafeStatus(view.getContext(), new RequestListener<Response>() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        // A response of any other type is ignored, leaving the menu banners as
                        // they were.
                        if (response instanceof Responses.CafeStatusResponse) {
                            view.showMenuBanners((Responses.CafeStatusResponse) response);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        view.showMessage(error.errorMessage);
                    }
                });
                // Only onSuccess is overridden here, so this listener gives the cover banner data
                // and nothing else.
                ProgressRequest.newRequest().showProgress(false).execute(view.getContext(), new RequestListener<Responses.CafeInfo>() {
                    @Override
                    public void onSuccess(@NonNull Responses.CafeInfo cafeInfo) {
                        view.showCoverBanner(cafeInfo);
                    }
                });
            }
        };
    }
}
