/*
 * Reads its back-button flag, writer id and own-profile flag from the arguments set by
 * newInstance, then finds its views. It hands the decision to the presenter that PresenterFactory
 * makes for it. The presenter calls back either showArticlesOf, which adds an articles page into
 * R.id.profile_contents, or showSignInMessage. refresh reaches the articles page only once one has
 * been added.
 */
package com.naver.plug.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesTabFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.ui.PresenterFactory;

/**
 * The profile page: a member's articles (ProfileArticlesTabFragmentView), for the signed-in member
 * or for the member asked for, or a sign-in message. Opened as a page it has a back button; as the
 * profile tab it has none.
 */
public class ProfileMainFragmentView extends PlugFragmentView {

    /**
     * The writer id that stands for the signed-in member.
     */
    public static final String MY_PROFILE_ID = "-1";

    private boolean backButtonShown;
    /**
     * The asked-for member's id, which may be MY_PROFILE_ID; null when no arguments were given.
     */
    private String writer;
    private boolean myProfile;
    private TextView messageText;
    /**
     * Null until showArticlesOf runs.
     */
    private ProfileArticlesTabFragmentView articlesView;

    public ProfileMainFragmentView(Context context) {
        super(context);
    }

    public static ProfileMainFragmentView newInstance(Context context, boolean backButtonShown, String writer, boolean isMyProfile) {
        Bundle args = new Bundle();
        // onCreate reads these keys back, so they have to match there.
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", backButtonShown);
        args.putString("com.naver.glink.ARG_WRITER", writer);
        args.putBoolean("com.naver.glink.ARG_MY_PROFILE", isMyProfile);
        ProfileMainFragmentView fragmentView = new ProfileMainFragmentView(context);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flags stay false and writer stays null.
        if (getArguments() != null) {
            backButtonShown = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
            writer = getArguments().getString("com.naver.glink.ARG_WRITER");
            myProfile = getArguments().getBoolean("com.naver.glink.ARG_MY_PROFILE");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root layout params are not applied here.
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageText = view.findViewById(R.id.profile_message);
        View backButton = view.findViewById(R.id.profile_back);
        // GONE when the page is the profile tab, so the button also takes no space.
        backButton.setVisibility(backButtonShown ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });

        // Runs last because the presenter calls showArticlesOf or showSignInMessage, and both of
        // these use messageText found above.
        PresenterFactory.createProfileMainPresenter(this).start();
    }

    @Override
    public void refresh() {
        // Does nothing while the sign-in message is showing, since articlesView is still null
        // then.
        if (articlesView != null) {
            articlesView.refresh();
        }
    }

    public String getWriter() {
        return writer;
    }

    public boolean isMyProfile() {
        return myProfile;
    }

    /**
     * Shows the member's articles, written ones first; isWriter marks the signed-in member's own.
     */
    public void showArticlesOf(String memberId, boolean isWriter) {
        // Hides any sign-in message before the articles page takes the space.
        messageText.setVisibility(View.GONE);
        // Opens on the written-articles tab, ProfileTab.Type.WRITE.
        articlesView = ProfileArticlesTabFragmentView.newInstance(getContext(), isWriter, ProfileTab.Type.WRITE, memberId);
        // The identity hash in the tag gives each profile page its own tag, and the articles page
        // goes into this view's R.id.profile_contents.
        FragmentManagerHolder.getInstance().beginTransaction()
                .add(articlesView, "plug.sdk.profile.articles." + System.identityHashCode(this), this, R.id.profile_contents)
                .commit();
    }

    public void showSignInMessage() {
        messageText.setVisibility(View.VISIBLE);
        // Shows the sign-in message in the same text view that showArticlesOf hides.
        messageText.setText(R.string.profile_sign_in_message);
    }
}
