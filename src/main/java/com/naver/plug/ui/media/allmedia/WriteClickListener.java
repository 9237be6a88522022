/*
 * Click handler for the all-media write control. It only records a post-click statistic through
 * its presenter, which sends nothing for menu types other than images or videos.
 */
package com.naver.plug.ui.media.allmedia;

import com.naver.plug.cafe.ui.articles.ArticleTextUtil;

final class WriteClickListener implements ArticleTextUtil.OnClickListener {

    /**
     * The presenter that owns the tracking call.
     */
    private final AllMediaPresenter presenter;

    private WriteClickListener(AllMediaPresenter presenter) {
        this.presenter = presenter;
    }

    public static ArticleTextUtil.OnClickListener create(AllMediaPresenter presenter) {
        return new WriteClickListener(presenter);
    }

    @Override
    public void onClick() {
        presenter.trackPostClick();
    }
}
