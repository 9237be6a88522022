package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * An article's counters: reads and likes.
 */
public class ArticleStats {

    /** Posted on the bus once a like or unlike is saved. */
    public static class LikeEvent {
        public final int articleId;
        public final boolean liked;
        public final int likeCount;

        public LikeEvent(int articleId, boolean liked, int likeCount) {
            this.articleId = articleId;
            this.liked = liked;
            this.likeCount = likeCount;
        }
    }

    /** POST /cafes/{cafeId}/articles/{articleId}/like answers the new state. */
    public static class LikeResult extends Response {
        public boolean liked;
        public int likeCount;
    }

    public static class Updater {
        private final int articleId;

        public Updater(int articleId) {
            this.articleId = articleId;
        }

        /** POST /cafes/{cafeId}/articles/{articleId}/read: counts one read; the answer is not needed. */
        public void sendRead(Context context) {
            // The listener overrides nothing, so this code does nothing with the success or
            // failure of the read count.
            RequestBuilders.cafe().<Responses.ReportResult>post("/articles/" + articleId + "/read", Responses.ReportResult.class)
                    .execute(context, new RequestListener<Responses.ReportResult>() {
                    });
        }

        /**
         * POST /cafes/{cafeId}/articles/{articleId}/like: likes the article, or takes the like back when the
         * member already likes it, then posts a LikeEvent with the new state.
         */
        public void like(final Context context) {
            // Nothing is toggled locally. The new liked state and count come only from the answer.
            RequestBuilders.cafe().<LikeResult>post("/articles/" + articleId + "/like", LikeResult.class)
                    .execute(context, new RequestListener<LikeResult>() {
                        @Override
                        public void onSuccess(@NonNull LikeResult response) {
                            // Carries the server's values, so every screen listening on the bus
                            // shows the same state and count.
                            BusProvider.post(new LikeEvent(articleId, response.liked, response.likeCount));
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            // No LikeEvent is posted on failure, so shown state stays as it was.
                            // The context is held until the answer arrives.
                            Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
}
