package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.Arrays;
import java.util.List;

/**
 * The community-wide calls: the status of the cafe (or of the lounge in use) for the signed-in
 * member, the menus, the lounges, the community info. The menus and lounges answers are kept until
 * {@link #clearCache()} (a lounge change).
 */
public class ApiRequests {

    /** GET /cafes/{cafeId}/menus: a Responses.MenuResponse (kept). */
    public static final CachedRequest<Responses.MenuResponse> menusRequest =
            new CachedRequest<>(true, "/menus", Responses.MenuResponse.class);

    /** GET /moot/lounges: a MootResponses.MootLoungesResponse, the lounges to choose a channel from (kept). */
    public static final CachedRequest<MootResponses.MootLoungesResponse> forMootChannelsRequest =
            new CachedRequest<>(false, "/moot/lounges", MootResponses.MootLoungesResponse.class);

    /**
     * clearCache resets only the requests listed here. A CachedRequest left out of this list keeps
     * its answer across a lounge change.
     */
    private static final List<CachedRequest<?>> CACHED = Arrays.<CachedRequest<?>>asList(menusRequest, forMootChannelsRequest);

    /** The status of the cafe or of the lounge in use: a Responses.CafeStatusResponse. */
    public static void requestCafeStatus(Context context, RequestListener<Response> listener) {
        // langCode goes out as null. The lounge number is read from the config on every call, so a
        // lounge change takes effect on the next call.
        requestLoungeStatus(context, null, GlinkScreenHelper.getConfig().getLoungeNo(), listener);
    }

    /**
     * GET /cafes/{cafeId}/status?loungeNo=&langCode=: the status of a lounge (-1: the Korean cafe),
     * a Responses.CafeStatusResponse.
     */
    public static void requestLoungeStatus(Context context, String langCode, int loungeNo, RequestListener<Response> listener) {
        RequestBuilders.cafe().<Response>get("/status", Responses.CafeStatusResponse.class)
                .param("loungeNo", loungeNo)
                .param("langCode", langCode)
                .execute(context, listener);
    }

    /** Reads the member's status again (after a sign-in or join), never from a cache. */
    public static void refreshRequest(Context context, RequestListener<Response> listener) {
        // The status is not a CachedRequest and is absent from CACHED, so every call reaches the
        // server.
        requestCafeStatus(context, listener);
    }

    /** GET /moot/lounges/{loungeNo}/community: a MootResponses.MootCommunityInfo for the lounge in use. */
    public static void requestCommunityInfo(Context context, RequestListener<Response> listener) {
        // The lounge number is read on each call, and the answer is not kept.
        RequestBuilders.COMMON.<Response>get("/moot/lounges/" + GlinkScreenHelper.getConfig().getLoungeNo() + "/community",
                MootResponses.MootCommunityInfo.class).execute(context, listener);
    }

    /** GET /moot/me: the signed-in Moot user (a MootResponses.MootUserResponse); fails when signed out. */
    public static void requestLoginInfo(Context context, RequestListener<Response> listener) {
        RequestBuilders.COMMON.<Response>get("/moot/me", MootResponses.MootUserResponse.class).execute(context, listener);
    }

    /** GET /cafes/{cafeId}/streaming/available: succeeds when the signed-in member may broadcast. */
    public static void checkStreamingAvailable(Context context, RequestListener<Response> listener) {
        // Only success or failure matters here, so the answer is read as a ReportResult.
        RequestBuilders.cafe().<Response>get("/streaming/available", Responses.ReportResult.class).execute(context, listener);
    }

    /** Drops the kept menus and lounges. */
    public static void clearCache() {
        // Only drops stored answers. A request already under way still stores its answer when it
        // arrives.
        for (CachedRequest<?> request : CACHED) {
            request.cached = null;
        }
    }

    /** A GET whose first answer is kept and given again (on the main thread) until clearCache. */
    public static class CachedRequest<T extends Response> {
        /**
         * Cached answers are posted rather than delivered inline. The listener then always runs on
         * the main thread, after execute has returned, just as with a network answer.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final boolean ofCafe;
        private final String path;
        private final Class<T> responseType;
        /**
         * volatile, so a reference stored by the answer callback is seen by a later execute on any
         * thread.
         */
        volatile T cached;

        CachedRequest(boolean ofCafe, String path, Class<T> responseType) {
            this.ofCafe = ofCafe;
            this.path = path;
            this.responseType = responseType;
        }

        public void execute(Context context, final RequestListener<T> listener) {
            // Read once into a local. A clearCache between the check and the post then cannot hand
            // the listener null.
            final T answer = cached;
            if (answer != null) {
                MAIN.post(() -> {
                    listener.onSuccess(answer);
                    // Also called from cache, with a null error, so cleanup placed in onFinally
                    // runs either way.
                    listener.onFinally(answer, null);
                });
                return;
            }
            (ofCafe ? RequestBuilders.cafe() : RequestBuilders.COMMON).<T>get(path, responseType)
                    .execute(context, new RequestListener<T>() {
                        @Override
                        public void onSuccess(@NonNull T response) {
                            // Stored before the listener runs. Only successes are kept, so after a
                            // failure the next execute asks again. Two executes started before the
                            // first answer both reach the network, and the later answer wins.
                            cached = response;
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            listener.onFailure(error);
                        }

                        @Override
                        public void onFinally(T response, PlugError error) {
                            listener.onFinally(response, error);
                        }
                    });
        }
    }
}
