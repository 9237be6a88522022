/*
 * Shows a cafe's details by chaining two requests: the cafe status first, then the cafe info
 * through a progress-showing request. Only when both succeed does bindCafeInfo fill the inflated
 * layout, with this view as the root. The scroll view is hidden in onViewCreated and made visible
 * only at the end of binding, so a first load that fails at either step shows an error over hidden
 * content. Margins, sizes, images and which rows appear depend on GlinkScreenHelper's landscape
 * and plug flags. The status response is used only to choose between the count row and the
 * no-count title.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.PlugResourceIds;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ProgressRequest;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.LinkOpener;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Shows a cafe's cover, icon, managers, counts, description and link. The content stays hidden
 * until both requests in refresh succeed.
 */
public class CafeInfoFragmentView extends PlugFragmentView {

    public static final String DEFAULT_LOGO_URL
            = "https://cdn.example/static/m/plug/default/cafelogo_white.png";

    /**
     * Attaches an empty argument bundle so that later getArguments calls get a bundle.
     */
    public static CafeInfoFragmentView newInstance(Context context) {
        Bundle bundle = new Bundle();
        CafeInfoFragmentView fragment = new CafeInfoFragmentView(context);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CafeInfoFragmentView(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflates with no parent and no attachment, returning the layout root; the lint
        // suppression covers the null parent.
        return inflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().debug(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);

        // Stays hidden until bindCafeInfo reveals it, so fields are never shown half-filled or
        // empty after a failed load.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);

        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                close();
            }
        });

        // load ui
        refresh();
    }

    /**
     * Fills every view from cafeInfo and reads response only for count visibility; it is called
     * from the inner success callback in refresh after both requests succeed.
     */
    private void bindCafeInfo(final View view,
                              final Responses.CafeInfo cafeInfo,
                              final Responses.CafeStatusResponse response) {
        ImageView copyrightIcon = view.findViewById(R.id.copyright);
        ImageView cafeBackground = view.findViewById(R.id.cafe_background_img);
        View backgroundGradation = view.findViewById(R.id.cafe_background_gradation);
        View backgroundDimmed = view.findViewById(R.id.cafe_background_img_dimmed);
        ImageView cafeIcon = view.findViewById(R.id.cafe_icon_img);
        View cafeInfoLayout = view.findViewById(R.id.cafe_info_layout);
        View cafeCountLayout = view.findViewById(R.id.cafe_count_layout);
        TextView cafeName = view.findViewById(R.id.cafe_name);
        TextView managerName = view.findViewById(R.id.member_name);
        TextView memberCount = view.findViewById(R.id.cafe_member_count);
        TextView todayCount = view.findViewById(R.id.today_visit_count);
        TextView articleCount = view.findViewById(R.id.total_article_count);
        View cafeCountLine = view.findViewById(R.id.cafe_info_count_line);
        TextView cafeNoCountTitle = view.findViewById(R.id.cafe_info_no_count_title);
        TextView cafeDescription = view.findViewById(R.id.cafe_info);
        TextView footerUrl = view.findViewById(R.id.menu_link_text);

        // position
        RelativeLayout.LayoutParams cafeIconParam = (RelativeLayout.LayoutParams) cafeIcon.getLayoutParams();
        // Top margin is 72 layout-scaled units; right margin is 15dp in landscape and 24dp in
        // portrait.
        cafeIconParam.setMargins(0, GlinkScreenHelper.getLayoutScaler().scale(72),
                GlinkScreenHelper.isLandscape() ? DensityUtils.dpToPx(15.0F) : DensityUtils.dpToPx(24.0F), 0);

        RelativeLayout.LayoutParams cafeInfoParam = (RelativeLayout.LayoutParams) cafeInfoLayout.getLayoutParams();
        // Bottom margin is 15dp in landscape and 18dp in portrait.
        cafeInfoParam.setMargins(0, 0, 0, GlinkScreenHelper.isLandscape() ? DensityUtils.dpToPx(15.0F) : DensityUtils.dpToPx(18.0F));

        // size
        GlinkScreenHelper.getLayoutScaler().setSize(cafeBackground, RelativeLayout.LayoutParams.MATCH_PARENT, GlinkScreenHelper.isLandscape() ? 144 : 144);
        // Each ternary has equal branches, so the background and dimmed layers are 144 scaled
        // units tall and the gradation 96 in both orientations.
        GlinkScreenHelper.getLayoutScaler().setSize(backgroundGradation, RelativeLayout.LayoutParams.MATCH_PARENT, GlinkScreenHelper.isLandscape() ? 96 : 96);
        GlinkScreenHelper.getLayoutScaler().setSize(backgroundDimmed, RelativeLayout.LayoutParams.MATCH_PARENT, GlinkScreenHelper.isLandscape() ? 144 : 144);
        GlinkScreenHelper.getLayoutScaler().setSize(cafeIcon, 96, 96);
        // image
        GlinkScreenHelper.getLayoutScaler().setSize(copyrightIcon,
                GlinkScreenHelper.isPlug() ? 56 : 86,
                GlinkScreenHelper.isPlug() ? 14 : 18);
        // The resource id is boxed to Integer so both branches are objects for load; the icon was
        // sized just above to 56x14 in plug mode and 86x18 otherwise.
        Glide.with(getContext()).load(GlinkScreenHelper.isPlug() ? Integer.valueOf(PlugResourceIds.COPYRIGHT_LOGO) : DEFAULT_LOGO_URL).into(copyrightIcon);

        // A custom target lets the decoded bitmap be wrapped in a rounded drawable instead of
        // being set as is.
        BitmapImageViewTarget target = new BitmapImageViewTarget(cafeIcon) {
            @Override
            protected void setResource(Bitmap resource) {
                // Glide delivers asynchronously, so a bitmap that arrives after the view is
                // detached is dropped rather than set.
                if (!CafeInfoFragmentView.this.isAttachedToWindow()) {
                    return;
                }

                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(CafeInfoFragmentView.this.getResources(), resource);
                // A radius of 19 on a 96-unit icon (both scaled the same way) gives rounded
                // corners, not a full circle, since half the side would be 48.
                circularBitmapDrawable.setCornerRadius(
                        GlinkScreenHelper.getLayoutScaler().scale(19));
                setDrawable(circularBitmapDrawable);
            }
        };

        // The mode-specific empty thumbnail is loaded on its own when there is no icon URL, and
        // otherwise shown while the URL loads.
        int iconPlaceholder = GlinkScreenHelper.isPlug() ? R.drawable.pl_img_thumb_none : R.drawable.cf_img_thumb_none;

        if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(getContext()).load(iconPlaceholder).asBitmap().fitCenter().into(target);
        } else {
            Glide.with(getContext()).load(cafeInfo.iconImageUrl).asBitmap().placeholder(iconPlaceholder).fitCenter().into(target);
        }
        // Without a cover URL, any old image is cleared and a translucent black fill is shown
        // instead.
        if (TextUtils.isEmpty(cafeInfo.topCoverImageUrl)) {
            cafeBackground.setImageBitmap(null);
            cafeBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            Glide.with(getContext()).load(cafeInfo.topCoverImageUrl).asBitmap().into(cafeBackground);
        }
        // text
        cafeName.setText(cafeInfo.cafeName);
        // Shows the first manager's nickname; with more managers it appends cafe_manager_count
        // filled with the number of others, e.g. 3 managers give the first nickname plus 2. A null
        // or empty list leaves the text untouched.
        if (cafeInfo.managers != null && cafeInfo.managers.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(cafeInfo.managers.get(0).nickname);
            if (cafeInfo.managers.size() > 1) {
                sb.append(String.format(getString(R.string.cafe_manager_count), cafeInfo.managers.size() - 1));
            }
            managerName.setText(sb.toString());
        }

        // Today's visits are filled only outside plug mode, matching the row that is hidden in
        // plug mode below.
        memberCount.setText(formatString(R.string.count_format, cafeInfo.memberCount));
        if (!GlinkScreenHelper.isPlug()) {
            todayCount.setText(formatString(R.string.count_format, cafeInfo.todayVisitCount));
        }
        articleCount.setText(formatString(R.string.count_format, cafeInfo.articleCount));

        cafeDescription.setText(cafeInfo.desc);
        // Clicks do nothing when cafeUrl is empty, though the text below is still set to it.
        footerUrl.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
                    LinkOpener.open(getContext(), cafeInfo.cafeUrl, -1);
                }
            }
        });
        footerUrl.setText(cafeInfo.cafeUrl);
        // today visitor
        View todayVisitLayout = view.findViewById(R.id.today_visit_layout);
        View todayVisitDivider = view.findViewById(R.id.today_visit_divider);
        // Both branches are written out so the row's visibility always follows the current mode,
        // whatever the layout's default.
        if (GlinkScreenHelper.isPlug()) {
            todayVisitLayout.setVisibility(View.GONE);
            todayVisitDivider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            todayVisitDivider.setVisibility(View.VISIBLE);
        }
        // Revealed only after all text and image requests above have been set up.
        view.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

        // count visibility
        if (response.isCountHidden()) {
            // When the status marks counts hidden, the count row and its line are removed and the
            // no-count title shown; the else branch restores them so a later refresh can switch
            // back.
            cafeCountLayout.setVisibility(View.GONE);
            cafeCountLine.setVisibility(View.GONE);
            cafeNoCountTitle.setVisibility(View.VISIBLE);
        } else {
            cafeCountLayout.setVisibility(View.VISIBLE);
            cafeCountLine.setVisibility(View.VISIBLE);
            cafeNoCountTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // The requests run in sequence, not in parallel; the status response is captured as final
        // for the inner callback, whose cast relies on requestCafeStatus delivering a
        // CafeStatusResponse.
        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull final Response cafeResponse) {
                // Progress is shown for the info request only, not for the status request before
                // it.
                ProgressRequest.newRequest().showProgress(true).execute(getContext(), new RequestListener<Responses.CafeInfo>() {

                    @Override
                    public void onSuccess(@NonNull Responses.CafeInfo response) {
                        onCafeInfoLoaded(response);
                    }

                    public void onCafeInfoLoaded(@NonNull final Responses.CafeInfo cafeInfo) {
                        // Logged on every successful load, so each refresh logs the INFO scene
                        // again.
                        ClickStatistics.logScene(JackpotEvent.SCENE_ENTER.INFO);
                        bindCafeInfo(CafeInfoFragmentView.this, cafeInfo,
                                (Responses.CafeStatusResponse) cafeResponse);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError e) {
                        // On a refresh after an earlier success, nothing hides the scroll view, so
                        // the previous content stays visible beneath the error.
                        CafeInfoFragmentView.this.showError(e);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull PlugError e) {
                // A failed status request skips the info request entirely.
                CafeInfoFragmentView.this.showError(e);
            }
        });
    }
}
