package com.naver.glink.android.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings the community screens read, shipped in assets/glink_settings.json and read once
 * (Gson). Fields are public so a test may change them; Glink.setApiBaseUrl overrides the API address.
 */
public class GlinkSettings {

    /**
     * Read from the app's assets folder under this name.
     */
    static final String ASSET = "glink_settings.json";

    /** A channel (lounge) of the community. */
    public static class Channel {
        public int loungeNo;
        public String langCode;
    }

    /** The community's cafe (id and name). */
    public static class Cafe {
        public int id;
        public String name;
    }

    public String apiBaseUrl;
    /** The cafe behind the community (its id is sent to the API). */
    public int cafeId;
    public String cafeName;
    /** "plug" (global) or "glink". */
    public String brand = "plug";
    /** Lounge (Moot) in use at first start; -1 is the Korean cafe (cafe mode). */
    public int loungeNo = -1;
    public boolean hasKoreanCafe;
    /**
     * Fields missing from the JSON keep these defaults, since Gson builds the object with the
     * no-arg constructor. An explicit null overwrites them, and Config.hasMultipleChannels counts
     * null channels as 0.
     */
    public List<Channel> channels = new ArrayList<>();
    public String version = "1.0.0";
    /** RELEASE, BETA, ALPHA or DEV. */
    public String phase = "RELEASE";
    public boolean embeddedMode;
    public boolean samsung;
    public boolean tablet;
    public boolean viewCountHidden;
    public boolean menuDropdownEnabled = true;
    public boolean recordAvailable;
    public boolean hideWidgetNavBar;
    public String themeColor = "#03C75A";
    public boolean widgetFirstPositionLeft = true;
    public int widgetFirstPositionPercent = 50;
    /** Fixed orientation of the screen: "portrait", "landscape" or "sensor". */
    public String orientation = "sensor";

    public boolean isMootMode() {
        // Reads the cached lounge in use, not this object's loungeNo.
        return GlinkScreenHelper.getLoungeSettings().isMoot();
    }

    static GlinkSettings read(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            GlinkSettings settings = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), GlinkSettings.class);
            // An empty asset makes Gson return null, so defaults are used.
            return settings == null ? new GlinkSettings() : settings;
        } catch (Exception e) {
            // A missing asset or bad JSON also gives defaults, with no error reported.
            return new GlinkSettings();
        }
    }
}
