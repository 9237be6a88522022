package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.configure.LayoutScaler;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.DeviceUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;

class ToolbarHolder {

    private static final Logger LOG = Logger.getLogger(ToolbarHolder.class.getSimpleName());

    final TextView versionText;
    final TextView channelNameText;
    final ImageView channelCafeIcon;
    final View blackOverlay;

    private final TextView cafeInfoText;
    private final ImageView copyrightImage;
    private final View dividerView;
    private final View glinkView;
    private final View topLayout;
    private final View collapseButton;
    private final View closeButton;

    ToolbarHolder(View contentView) {
        closeButton = contentView.findViewById(R.id.close);
        collapseButton = contentView.findViewById(R.id.collapse);
        topLayout = contentView.findViewById(R.id.top_layout);
        versionText = contentView.findViewById(R.id.version);
        channelNameText = contentView.findViewById(R.id.channel_name);
        channelCafeIcon = contentView.findViewById(R.id.channel_cafe_icon);
        copyrightImage = contentView.findViewById(R.id.copyright);
        glinkView = contentView.findViewById(R.id.glink);
        blackOverlay = contentView.findViewById(R.id.black_overlay_for_video_viewer);
        cafeInfoText = contentView.findViewById(R.id.cafe_info);
        dividerView = contentView.findViewById(R.id.view_divider);
    }

    void bind(final Context context, LayoutScaler layoutScaler) {
        // The glink view takes fixed pixel dimensions from the scaler instead of a scaled
        // 24-by-24-style size.
        DensityUtils.setSize(glinkView, layoutScaler.glinkWidth, layoutScaler.glinkHeight);

        // Button sizes are in the scaler's base units; the scaler maps 24 by 24 to the current
        // screen.
        layoutScaler.scale(closeButton, 24, 24);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ClickStatistics.send(JackpotEvent.CLICK.TOOLBAR_CLOSE);

                GlinkScreenHelper.close(context);
            }
        });

        // The collapse button is hidden when the device does not support collapsing, but it is
        // still sized and wired.
        collapseButton.setVisibility(DeviceUtils.isCollapseSupported(context) ? View.VISIBLE : View.GONE);
        layoutScaler.scale(collapseButton, 24, 24);

        collapseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ClickStatistics.send(JackpotEvent.CLICK.TOOLBAR_COLLAPSE);

                MainActivityHolder.collapse();
            }
        });

        versionText.setText(buildVersionText());

        // The channel switch needs both several configured channels and device support.
        if (isChannelSwitchable(context)) {
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    LOG.debug("onSafeClick");

                    ClickStatistics.send(JackpotEvent.CLICK.TOOLBAR_CHANGE_CHANNEL);

                    MainActivityHolder.changeChannel(context);
                }
            });
        } else {
            channelNameText.setVisibility(View.GONE);
        }

        // The info label text depends on whether the SDK runs as plug or as cafe.
        cafeInfoText.setText(
                context.getResources().getString(GlinkScreenHelper.isPlug()
                                                              ? R.string.plug_info
                                                              : R.string.cafe_info)
        );
        cafeInfoText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.openCafeInfo();
            }
        });

        // This must stay last, because embedded mode hides views that were made visible above,
        // such as the channel name.
        bindCopyright(context, layoutScaler);
    }

    private boolean isChannelSwitchable(Context context) {
        return GlinkScreenHelper.getConfig().hasMultipleChannels() && DeviceUtils.isChannelChangeSupported(context);
    }

    private void bindCopyright(final Context context, LayoutScaler layoutScaler) {
        if (GlinkScreenHelper.isEmbeddedMode()) {
            copyrightImage.setVisibility(View.VISIBLE);
            layoutScaler.scale(copyrightImage, 102, 14);

            // Consume clicks on the copyright image
            copyrightImage.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                }
            });

            cafeInfoText.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
            channelNameText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            // Glide loads the image asynchronously from a fixed remote address into the view.
            Glide.with(context)
                    .load("http://cdn.example/default_image/copyright.png")
                    .into(copyrightImage);
        }
    }

    private String buildVersionText() {
        // A config version of 1.2.3 gives "V1.2.3"; outside the release phase, a hyphen and the
        // first letter of the phase name are added, so a phase named BETA gives "V1.2.3-B".
        String version = String.format("V%s",
                GlinkScreenHelper.getConfig().version);
        if (!GlinkScreenHelper.isReleasePhase()) {
            version += "-" + GlinkScreenHelper.getConfig().phase.name().charAt(0);
        }
        return version;
    }
}
