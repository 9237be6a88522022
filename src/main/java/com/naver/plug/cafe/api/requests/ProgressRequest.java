package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/**
 * The cafe information call, which the information page runs with its progress dialog.
 */
public class ProgressRequest {

    /** GET /cafes/{cafeId}/info. */
    public static Request<Responses.CafeInfo> newRequest() {
        // Built with the settings' cafeId at this call; the caller executes it.
        return RequestBuilders.cafe().get("/info", Responses.CafeInfo.class);
    }
}
