/*
 * Builds a presenter whose load sends a cafe-info request on each call and passes the result to
 * showCafe, or the error text to showMessage.
 */
package com.naver.plug.ui.samsung;

import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ProgressRequest;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Makes the Samsung home page's presenter, which loads the cafe info.
 */
public class SamsungHomePresenterFactory {

    public static SamsungHomePresenter create(final SamsungHomeFragmentView view) {
        return new SamsungHomePresenter() {
            @Override
            public void load() {
                // A new request is sent each time load is called, and no progress indicator is
                // shown while it runs.
                ProgressRequest.newRequest().showProgress(false).execute(view.getContext(), new RequestListener<Responses.CafeInfo>() {
                    @Override
                    public void onSuccess(@NonNull Responses.CafeInfo cafeInfo) {
                        view.showCafe(cafeInfo);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // The error's text stands in the description's place.
                        view.showMessage(error.errorMessage);
                    }
                });
            }
        };
    }
}
