package com.naver.plug.ui.media.guest;

import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaPresenter;

/**
 * Makes the presenter of the media grid for a visitor who is not signed in.
 */
public class GuestAllMediaPresenterFactory {

    public static MediaPresenter create(AllMediaFragmentView view) {
        // The presenter takes its menu from the view it serves.
        return new GuestAllMediaPresenter(view, view.getMenu());
    }
}
