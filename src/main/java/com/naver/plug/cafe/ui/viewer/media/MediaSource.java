/*
 * Contract a media viewer pages through: item count, media by position, and a listener told when
 * the source closes.
 */
package com.naver.plug.cafe.ui.viewer.media;

import com.naver.plug.cafe.api.response.ArticleMedia;

public interface MediaSource {

    ArticleMedia getMedia(int position);

    int getCount();

    void setListener(Listener listener);

    interface Listener {
        void onClose();
    }

}
