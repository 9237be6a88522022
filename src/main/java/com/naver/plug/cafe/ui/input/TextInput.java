package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

/**
 * The text input bar and the presenter that drives it.
 */
public interface TextInput {

    /**
     * The input bar as seen by its presenter. CommentInputPresenter calls setPresenter from its
     * constructor.
     */
    interface TextInputContract {
        void setPresenter(TextInputPresenter presenter);

        void pushToBackStack();

        void setInputText(String text);
    }

    interface TextInputPresenter {
        /**
         * Whether a touch outside the bar closes it.
         */
        boolean isCanceledOnTouchOutside();

        InputFilter[] getInputFilters();

        /**
         * Called each time the input shows.
         */
        void start();

        void submit(Context context, String text);
    }
}
