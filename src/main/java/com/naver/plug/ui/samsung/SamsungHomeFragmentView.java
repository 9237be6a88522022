/*
 * Shows the cafe's icon, name and description, which the presenter made by PresenterFactory loads
 * once the views are found. The presenter calls showCafe with the result or showMessage with an
 * error text. refresh asks the same presenter to load again.
 */
package com.naver.plug.ui.samsung;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.ui.PresenterFactory;

/**
 * The home tab on Samsung devices: a welcome to the cafe with its icon, name and description.
 */
public class SamsungHomeFragmentView extends PlugFragmentView {

    /**
     * Null until onViewCreated, which refresh checks.
     */
    private SamsungHomePresenter presenter;
    private ImageView iconImage;
    private TextView nameText;
    private TextView descriptionText;

    public SamsungHomeFragmentView(Context context) {
        super(context);
    }

    public static SamsungHomeFragmentView newInstance(Context context) {
        return new SamsungHomeFragmentView(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_samsung_home, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconImage = view.findViewById(R.id.samsung_home_icon);
        nameText = view.findViewById(R.id.samsung_home_name);
        descriptionText = view.findViewById(R.id.samsung_home_description);

        // Created after the views are found, because showCafe and showMessage write into them.
        presenter = PresenterFactory.createSamsungHomePresenter(this);
        presenter.load();
    }

    @Override
    public void refresh() {
        if (presenter != null) {
            // Loads the cafe info again; a new result replaces the texts on screen.
            presenter.load();
        }
    }

    void showCafe(Responses.CafeInfo cafeInfo) {
        nameText.setText(cafeInfo.cafeName);
        descriptionText.setText(cafeInfo.desc);
        // TextUtils.isEmpty is true for null as well as "", and in both cases the icon keeps
        // whatever it showed before.
        if (!TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(getContext()).load(cafeInfo.iconImageUrl).into(iconImage);
        }
    }

    void showMessage(String message) {
        // Only the description changes; the name and icon keep their earlier values.
        descriptionText.setText(message);
    }
}
