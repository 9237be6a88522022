package com.naver.plug.cafe.ui.articles;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Texts and header buttons shared by the article lists.
 */
public class ArticleTextUtil {

    /**
     * Extra work run when the write button is tapped, before the write page opens.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case.
     */
    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        // text must not be null.
        SpannableString spannable = new SpannableString(text);
        // With no keyword the text comes back uncoloured.
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Spans are placed at the indices found in the lowercased copy.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        // The search resumes after each match, so matches never overlap: "aa" in "aaaa" is
        // coloured at 0 and 2.
        for (int i = lowerText.indexOf(lowerKeyword); i >= 0; i = lowerText.indexOf(lowerKeyword, i + lowerKeyword.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + lowerKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows the back button, which pops the page, or hides it.
     */
    public static void setEnabled(View backButton, boolean enabled) {
        backButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // A hidden button also drops its listener.
        backButton.setOnClickListener(enabled ? v -> TabsHelper.popBack() : null);
    }

    /**
     * The write button runs listener, then opens the write page on menuId (-1: no menu chosen).
     */
    public static void setClickListener(View writeButton, final int menuId, final OnClickListener listener) {
        writeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // listener may be null; the write page opens either way.
                if (listener != null) {
                    listener.onClick();
                }
                TabsHelper.openWrite(WritingArticle.forMenu(menuId));
            }
        });
    }
}
