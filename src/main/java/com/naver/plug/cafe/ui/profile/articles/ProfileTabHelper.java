/*
 * createTabs makes the four profile tabs (written, commented, liked and streaming) for one member,
 * each tied to a radio button id. When a button is checked, onTabChecked finds the matching tab
 * and empties the list. It stamps the list with a fresh token and removes the streaming view left
 * by an earlier check. It then either adds a streaming view over the list or starts paging
 * articles. loadPage requests one page, and on the answer, only while the token is unchanged,
 * addPage appends rows and a "more" row, or addMessage shows the error. Each "more" tap loads the
 * next page under the same token.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.item.ArticleItemHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the profile's tabs and lists the checked tab's items (written, commented or liked
 * articles of the member, a page at a time; or the member's streams and videos).
 */
public class ProfileTabHelper {

    /**
     * Every tab gets the same member id. The "-1" value is resolved only for the streaming tab in
     * onTabChecked; article requests send it as is.
     */
    public static List<ProfileTab> createTabs(String otherProfileId) {
        List<ProfileTab> tabs = new ArrayList<>();
        tabs.add(new ProfileTab(ProfileTab.Type.WRITE, R.id.profile_write_tab, otherProfileId));
        tabs.add(new ProfileTab(ProfileTab.Type.COMMENT, R.id.profile_comment_tab, otherProfileId));
        tabs.add(new ProfileTab(ProfileTab.Type.LIKE, R.id.profile_like_tab, otherProfileId));
        tabs.add(new ProfileTab(ProfileTab.Type.STREAMING, R.id.profile_streaming_tab, otherProfileId));
        return tabs;
    }

    /**
     * The radio button id of the tab of that type, 0 when there is none.
     */
    public static int getTabButtonId(List<ProfileTab> tabs, ProfileTab.Type type) {
        // The first match is returned; createTabs makes one tab per type, so there is only one
        // match.
        for (ProfileTab tab : tabs) {
            if (tab.type == type) {
                return tab.buttonId;
            }
        }
        return 0;
    }

    /**
     * Clears the list under root and loads the first page of the checked tab into it.
     */
    public static void onTabChecked(List<ProfileTab> tabs, ViewGroup root, int checkedId) {
        // The loop does not break after a match for article tabs; because button ids are unique,
        // only one tab acts.
        for (ProfileTab tab : tabs) {
            if (tab.buttonId == checkedId) {
                ViewGroup list = root.findViewById(R.id.profile_list);
                list.removeAllViews();
                // A fresh token per check: answers to an earlier check are dropped (RadioGroup.check
                // reports one check twice).
                Object token = new Object();
                list.setTag(token);
                // The streaming tab shows the member's streams and videos over the (empty) list.
                ViewGroup frame = root.findViewById(R.id.profile_list_scroll_view);
                // Child 1 of the frame is a streaming view added by an earlier check. When the
                // frame has fewer children, getChildAt returns null, and remove ignores both null
                // and fragments that are not added.
                FragmentManagerHolder.getInstance().remove((FragmentView) frame.getChildAt(1));
                if (tab.type == ProfileTab.Type.STREAMING) {
                    // "-1" stands for the signed-in member, whose id comes from LoginHelper.
                    String memberId = "-1".equals(tab.memberId) ? LoginHelper.getInstance().getUserId(root.getContext()) : tab.memberId;
                    // The view is added without a tag or addToBackStack, so it is no back-stack
                    // entry. With containerId 0, findContainer falls back to the frame itself
                    // unless a ViewGroup with id 0 is found.
                    FragmentManagerHolder.getInstance().beginTransaction().add(StreamingsFragmentView.newInstance(root.getContext(),
                            StreamingsFragmentView.Type.PROFILE_STREAMING, memberId), null, frame, 0).commit();
                    return;
                }
                // Page numbers start at 1.
                loadPage(tab, list, token, 1);
            }
        }
    }

    static void loadPage(final ProfileTab tab, final ViewGroup list, final Object token, final int page) {
        // The tab type's enum name (WRITE, COMMENT, LIKE) selects the kind of list requested.
        ArticleRequests.getProfileArticles(tab.memberId, tab.type.name(), page).execute(list.getContext(), new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // Another tab was checked meanwhile.
                if (list.getTag() == token) {
                    addPage(tab, list, token, page, (Responses.MenuHeaderResponse) response);
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (list.getTag() == token) {
                    addMessage(list, error.errorMessage);
                }
            }
        });
    }

    static void addPage(final ProfileTab tab, final ViewGroup list, final Object token, final int page, Responses.MenuHeaderResponse response) {
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        // A null article list is treated as an empty page.
        if (response.articles != null) {
            for (final Article article : response.articles) {
                View row = inflater.inflate(R.layout.item_article, list, false);
                new ArticleItemHolder(row).bind(list.getContext(), article, null, null);
                row.setOnClickListener(v -> TabsHelper.openArticle(article.articleId));
                list.addView(row);
            }
        }
        // The count includes rows from earlier pages, so the empty message appears only when
        // nothing was ever added. For example, page 1 with 0 articles shows the message and no
        // "more" row even if hasNext is true, while an empty page 3 adds nothing.
        if (list.getChildCount() == 0) {
            addMessage(list, list.getContext().getString(R.string.profile_articles_empty));
        } else if (response.hasNext) {
            final TextView more = addMessage(list, list.getContext().getString(R.string.profile_articles_more));
            // The "more" row removes itself first so it does not sit above the next page's rows;
            // the reused token drops that page if another tab is checked meanwhile.
            more.setOnClickListener(v -> {
                list.removeView(more);
                loadPage(tab, list, token, page + 1);
            });
        }
    }

    /**
     * The row is returned so that addPage can attach a click to it.
     */
    static TextView addMessage(ViewGroup list, String message) {
        TextView text = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.item_profile_message, list, false);
        text.setText(message);
        list.addView(text);
        return text;
    }
}
