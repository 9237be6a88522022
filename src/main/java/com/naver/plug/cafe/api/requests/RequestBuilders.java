package com.naver.plug.cafe.api.requests;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.core.api.request.RequestBuilder;

/**
 * The request builders of the cafe API. COMMON makes requests on paths from the API address's
 * root (e.g. "/streamings/{id}/messages"); {@link #cafe()} on the paths of the cafe the settings
 * name ("/cafes/{cafeId}/...").
 */
public class RequestBuilders {

    /**
     * Empty prefix: paths start at the API root, not under a cafe.
     */
    public static final RequestBuilder COMMON = new RequestBuilder("");

    /**
     * A new builder on every call picks up a changed cafeId. Keeping one would pin the old cafe.
     */
    public static RequestBuilder cafe() {
        return new RequestBuilder("/cafes/" + GlinkScreenHelper.getSettings().cafeId);
    }
}
