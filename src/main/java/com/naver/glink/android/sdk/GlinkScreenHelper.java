/*
 * Keeps process-wide static state for the community screens and answers questions about it. init
 * records the host activity and an application context and reads the settings once. Most accessors
 * go through getContext and getSettings, so before init they see a null context and default
 * settings. The first getSettings call caches whatever it produced, and later calls, including
 * init, keep it until setSettings or reset. The lounge choice is cached on its own and cleared
 * when the settings are replaced. Config, Theme, Dimensions and the other value objects are built
 * fresh on each call, so they reflect changes only when fetched again.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.plug.cafe.configure.LayoutScaler;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.bus.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * What the community screens know about their host and settings: the host activity (set by
 * Glink.startHome/startWidget), the settings (assets/glink_settings.json, read once), the mode
 * (cafe or Moot lounge, from the lounge in use: -1 is the Korean cafe), screen sizes and theme,
 * and closing or restarting the screen.
 */
public final class GlinkScreenHelper {

    /**
     * The instance holds no state of its own; every field below is static, so getInstance only
     * serves callers that want an object to call through.
     */
    private static final GlinkScreenHelper INSTANCE = new GlinkScreenHelper();

    /**
     * Set only when init is given a context that wraps an Activity; a later init with a plain
     * application context keeps the earlier activity.
     */
    private static Activity activity;
    /**
     * Used by getContext when no activity has been found yet.
     */
    private static Context appContext;
    /**
     * Read once and then cached; only setSettings and reset change it.
     */
    private static GlinkSettings settings;
    /**
     * Built on first use from the saved lounge or the settings; setSettings and reset clear it so
     * it is built again.
     */
    private static LoungeSettings loungeSettings;
    /**
     * Captured from the host window on the first getScreenState call that has an activity, then
     * kept.
     */
    private static ScreenState savedScreenState;
    /**
     * Held only in memory; both flags start false and go back to false on reset.
     */
    private static boolean liveTabEnabled;
    private static boolean onAir;

    private GlinkScreenHelper() {
    }

    public static GlinkScreenHelper getInstance() {
        return INSTANCE;
    }

    // ---- host ---------------------------------------------------------------------------------

    /** Remembers the host activity (from any context that wraps one) and reads the settings. */
    public static void init(Context context) {
        // A context that wraps no Activity leaves the stored activity as it was.
        Activity found = findActivity(context);
        if (found != null) {
            activity = found;
        }
        // With a null context nothing below runs, and findActivity gave null too, so init(null)
        // changes nothing.
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Caches the settings read through the caller's context; if settings were already
            // cached, this call keeps them.
            getSettings(context);
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it meets an Activity. A theme
     * wrapper around an Activity gives that Activity, while a null context or a chain that ends
     * without one gives null.
     */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity getCurrentActivity() {
        return activity;
    }

    /** The host activity (the context the screens are built with). */
    public static Context getContext() {
        // The activity wins when known; before any init both are null and so is the result.
        return activity != null ? activity : appContext;
    }

    public static Context getCurrentContext() {
        return getContext();
    }

    public static Context getPlugContext() {
        return getContext();
    }

    public static String getString(int resId) {
        // With neither an activity nor an application context, getContext is null and this call
        // throws, so it needs init first.
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static boolean hasPermission(String permission) {
        Context context = getContext();
        // Without a context this reports false instead of throwing.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- settings and mode ----------------------------------------------------------------------

    static synchronized GlinkSettings getSettings(Context context) {
        // With a null context the defaults are cached, and a later call with a real context still
        // returns those defaults.
        if (settings == null) {
            settings = context == null ? new GlinkSettings() : GlinkSettings.read(context);
        }
        return settings;
    }

    public static GlinkSettings getSettings() {
        return getSettings(getContext());
    }

    /** Replaces the settings (tests); the lounge in use is read again from them. */
    public static synchronized void setSettings(GlinkSettings newSettings) {
        // Clearing the lounge forces getLoungeSettings to rebuild it from the new settings and the
        // saved preference.
        settings = newSettings;
        loungeSettings = null;
    }

    public static Config getConfig() {
        return new Config(getSettings());
    }

    /**
     * A lounge saved in LoginPreferences takes priority over the settings' loungeNo; with no
     * context nothing counts as saved. For example, nothing saved and loungeNo -1 gives -1, so
     * isCafe is true. The object is cached, so setLoungeNo on it changes the mode for every later
     * caller.
     */
    public static synchronized LoungeSettings getLoungeSettings() {
        if (loungeSettings == null) {
            GlinkSettings s = getSettings();
            Context context = getContext();
            int saved = context == null ? LoginPreferences.NO_LOUNGE : LoginPreferences.getLoungeNo(context);
            loungeSettings = new LoungeSettings(saved != LoginPreferences.NO_LOUNGE ? saved : s.loungeNo, s.hasKoreanCafe);
        }
        return loungeSettings;
    }

    public static CafeInfo getCafeInfo() {
        return new CafeInfo(getSettings());
    }

    /** The Korean cafe is in use (cafe pages), not a Moot lounge. */
    public static boolean isCafe() {
        return !getLoungeSettings().isMoot();
    }

    public static boolean isPlug() {
        // A null or different brand is not plug, so isGlink reports true for it.
        return "plug".equalsIgnoreCase(getSettings().brand);
    }

    public static boolean isGlink() {
        return !isPlug();
    }

    public static boolean isEmbeddedMode() {
        return getSettings().embeddedMode;
    }

    public static boolean isSamsung() {
        return getSettings().samsung;
    }

    public static boolean isReleasePhase() {
        // A phase that is missing or unknown is parsed as RELEASE by Config, so it counts as
        // release here.
        return getConfig().phase == Config.Phase.RELEASE;
    }

    public static boolean isViewCountHidden() {
        return getSettings().viewCountHidden;
    }

    public static boolean isMenuDropdownEnabled() {
        return getSettings().menuDropdownEnabled;
    }

    public static boolean isRecordAvailable() {
        return getSettings().recordAvailable;
    }

    public static boolean needHideWidgetNavBar() {
        return getSettings().hideWidgetNavBar;
    }

    public static boolean isLiveTabEnabled() {
        return liveTabEnabled;
    }

    public static void setLiveTabEnabled(Context context, boolean enabled) {
        // The context is ignored; only the in-memory flag changes.
        liveTabEnabled = enabled;
    }

    /** A broadcast of this user is on air. */
    public static boolean isOnAir() {
        return onAir;
    }

    public static void setOnAir(boolean isOnAir) {
        onAir = isOnAir;
    }

    public static boolean isLoggedIn() {
        Context context = getContext();
        // Without a context this reports logged out without asking LoginHelper.
        return context != null && LoginHelper.getInstance().isLogin(context);
    }

    public static void logout(Context context) {
        LoginHelper.getInstance().logout(context);
    }

    // ---- screen -------------------------------------------------------------------------------

    public static boolean isLandscape() {
        Context context = getContext();
        // Without a context this is false, so isPortrait then reports true.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return !isLandscape();
    }

    public static boolean isTablet() {
        Context context = getContext();
        // The settings flag forces tablet layout; otherwise a smallest width of 600dp or more
        // counts, e.g. 600dp is a tablet and 599dp is not.
        return getSettings().tablet || (context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    /** The screen size in px (the display's current size). */
    public static Point getScreenSize() {
        Context context = getContext();
        if (context == null) {
            // Without a context the size is 0 by 0.
            return new Point();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static ScreenInfo getScreenInfo() {
        return new ScreenInfo();
    }

    public static LayoutScaler getLayoutScaler() {
        // Built anew on every call, so it follows the current display size and orientation.
        return new LayoutScaler(getScreenSize(), isLandscape());
    }

    public static Dimensions getDimensions() {
        return new Dimensions(getLayoutScaler(), isLandscape());
    }

    public static Theme getTheme() {
        return new Theme(getSettings());
    }

    /** The theme, as the recording settings call it. */
    public static Theme getThemeHelper() {
        return getTheme();
    }

    /** The host window's full-screen state (what the game set), saved at the first start. */
    public static ScreenState getScreenState() {
        // Before any activity is known this returns null, and nothing is saved. Once saved, later
        // changes the game makes to its window are not picked up.
        if (savedScreenState == null && activity != null) {
            savedScreenState = ScreenState.of(activity.getWindow());
        }
        return savedScreenState;
    }

    /** Puts the host window back into the given full-screen state; posts ScreenChangedEvent. */
    public static void applyScreenState(ScreenState state) {
        // A null state or no activity makes this a no-op, and no event is posted then.
        if (state != null && activity != null) {
            state.applyTo(activity.getWindow());
            BusProvider.post(new ScreenChangedEvent());
        }
    }

    /**
     * Applies the settings' orientation to the host activity; with {@code keepCurrent} it is
     * locked to the current orientation instead.
     */
    public static void applyOrientation(Context context, boolean keepCurrent) {
        // Uses the activity behind the given context, falling back to the stored host; with
        // neither, nothing is requested.
        Activity host = findActivity(context);
        if (host == null) {
            host = activity;
        }
        if (host == null) {
            return;
        }
        int requested;
        if (keepCurrent) {
            // The current orientation comes from getContext, not from host; landscape locks to
            // SCREEN_ORIENTATION_LANDSCAPE, anything else to portrait.
            requested = isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("portrait".equalsIgnoreCase(getSettings().orientation)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equalsIgnoreCase(getSettings().orientation)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Any other value, including "sensor", null or a misspelling, lets the sensor decide.
            requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        host.setRequestedOrientation(requested);
    }

    /** Closes the community screen: every page and dialog but the floating widget. */
    public static void close(Context context) {
        FragmentManagerHolder holder = FragmentManagerHolder.getInstance();
        List<FragmentView> keep = new ArrayList<>();
        // Collects the floating widget fragments so they survive the clear below.
        for (FragmentView fragment : holder.getFragments()) {
            if (fragment instanceof WidgetFloatingLayout) {
                keep.add(fragment);
            }
        }
        Activity host = findActivity(context);
        // The keyboard is hidden while the focused view is still on screen, before the fragments
        // holding it are cleared.
        if (host != null && host.getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(host, host.getCurrentFocus());
        }
        // clear receives the widget fragments gathered above as its keep list.
        holder.clear(keep);
    }

    /** Closes the screen and opens it again at home. */
    public static void restart(Context context) {
        // startHome does nothing when it finds an open main view that is not collapsed, so the
        // screen is closed before it is opened again.
        close(context);
        Glink.startHome(context);
    }

    /** Forgets the host and settings (tests). */
    public static synchronized void reset() {
        // After this the next init or getSettings reads the settings again and the screen state is
        // captured anew.
        activity = null;
        appContext = null;
        settings = null;
        loungeSettings = null;
        savedScreenState = null;
        liveTabEnabled = false;
        onAir = false;
    }

    // ---- value types ----------------------------------------------------------------------------

    /** Bus event: the host screen's state (full screen, system bars) was applied again. */
    public static class ScreenChangedEvent {
    }

    /** The community's configuration, read from the settings. */
    public static class Config {
        public enum Phase { RELEASE, BETA, ALPHA, DEV }

        public final String version;
        public final Phase phase;
        private final List<GlinkSettings.Channel> channels;

        /**
         * version and channels are taken from the settings as they are; channels is the same list,
         * not a copy.
         */
        Config(GlinkSettings settings) {
            version = settings.version;
            Phase p;
            try {
                // "beta" becomes BETA; a null phase or an unknown name such as "prod" throws, and
                // the catch turns it into RELEASE.
                p = Phase.valueOf(settings.phase.toUpperCase());
            } catch (RuntimeException e) {
                p = Phase.RELEASE;
            }
            phase = p;
            channels = settings.channels;
        }

        /** The lounge in use (-1: the Korean cafe). */
        public int getLoungeNo() {
            // Read from the shared lounge cache at call time, so it can differ from when this
            // Config was built.
            return getLoungeSettings().getLoungeNo();
        }

        /** Several channels to switch between (lounges, plus the Korean cafe). */
        public boolean hasMultipleChannels() {
            // A null channel list counts as 0. One channel plus the Korean cafe gives 2, which is
            // true, while one channel alone gives 1, which is false.
            int count = channels == null ? 0 : channels.size();
            if (getLoungeSettings().hasKoreanCafe()) {
                count++;
            }
            return count > 1;
        }
    }

    /** The lounge (channel) in use; -1 is the Korean cafe. */
    public static class LoungeSettings {
        /**
         * Mutable so the channel in use can be switched on the cached instance.
         */
        private int loungeNo;
        private final boolean koreanCafe;

        LoungeSettings(int loungeNo, boolean koreanCafe) {
            this.loungeNo = loungeNo;
            this.koreanCafe = koreanCafe;
        }

        public int getLoungeNo() {
            return loungeNo;
        }

        public void setLoungeNo(int loungeNo) {
            this.loungeNo = loungeNo;
        }

        public boolean hasKoreanCafe() {
            return koreanCafe;
        }

        /** A Moot lounge is in use (not the Korean cafe). */
        public boolean isMoot() {
            // Only -1 means the Korean cafe; every other number, including 0, is a lounge.
            return loungeNo != -1;
        }
    }

    /** The cafe behind the community, under its two brand names. */
    public static class CafeInfo {
        public final Cafe glinkCafe;
        public final Cafe plugCafe;

        CafeInfo(GlinkSettings settings) {
            glinkCafe = new Cafe(settings.cafeId, settings.cafeName);
            // Both names point to the same Cafe object built from the settings.
            plugCafe = glinkCafe;
        }

        public static class Cafe {
            public final int id;
            public final String name;

            Cafe(int id, String name) {
                this.id = id;
                this.name = name;
            }
        }
    }

    public static class ScreenInfo {
        /** The usable screen size in px. */
        public Point getScreenSize() {
            return GlinkScreenHelper.getScreenSize();
        }

        /** The whole display in px (with system bars). */
        public Point getDisplaySize() {
            Context context = getContext();
            Point size = new Point();
            // With no context or no window service the result stays 0 by 0; getRealSize includes
            // the system bars, unlike getScreenSize.
            WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealSize(size);
            }
            return size;
        }
    }

    /** Sizes of the tab bar, in px. */
    public static class Dimensions {
        public final int tabWidth;
        public final int tabHeight;
        private final LayoutScaler scaler;

        Dimensions(LayoutScaler scaler, boolean landscape) {
            this.scaler = scaler;
            // In landscape the width is fixed through the scaler and the height is a sixth of
            // glinkHeight, e.g. 900 gives 150. In portrait the roles swap, e.g. glinkWidth 720
            // gives 120. Math.max keeps a size below 6 from dropping to 0.
            if (landscape) {
                tabWidth = scaler.scale(56);
                tabHeight = Math.max(1, scaler.glinkHeight / 6);
            } else {
                tabWidth = Math.max(1, scaler.glinkWidth / 6);
                tabHeight = scaler.scale(48);
            }
        }

        /** Sets the view's size from design units. */
        public void resizeView(View view, int width, int height) {
            scaler.setSize(view, width, height);
        }
    }

    /** The theme colour and how controls take it. */
    public static class Theme {
        public final int color;
        public final int primaryColor;
        public final int themeColor;
        public final int[] colors;

        Theme(GlinkSettings settings) {
            int parsed;
            try {
                // A null, empty or malformed themeColor throws here and falls back to the default
                // green that matches the settings' default value.
                parsed = Color.parseColor(settings.themeColor);
            } catch (RuntimeException e) {
                parsed = Color.rgb(0x03, 0xC7, 0x5A);
            }
            color = parsed;
            primaryColor = parsed;
            themeColor = parsed;
            colors = new int[]{parsed};
        }

        private ColorStateList states(int normal) {
            // ColorStateList picks the first state set that matches, so activated, selected,
            // checked or pressed views get the theme colour, and the empty set last catches
            // everything else with normal.
            return new ColorStateList(new int[][]{
                    {android.R.attr.state_activated}, {android.R.attr.state_selected},
                    {android.R.attr.state_checked}, {android.R.attr.state_pressed}, {}},
                    new int[]{color, color, color, color, normal});
        }

        /** Icons and texts take the theme colour when activated, selected or checked. */
        public void apply(View view) {
            // Images get a grey tint when inactive. Texts keep their current colour when inactive,
            // and views of other types are left unchanged.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageTintList(states(Color.rgb(0x99, 0x99, 0x99)));
                ((ImageView) view).setImageTintMode(PorterDuff.Mode.SRC_IN);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(states(((TextView) view).getCurrentTextColor()));
            }
        }

        /** A button (radio, check, image) takes the theme colour when checked; filled: its background too. */
        public void applyTheme(View view, boolean filled) {
            // A CompoundButton is also a TextView, so it gets a tinted button here and a tinted
            // text in apply.
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setButtonTintList(states(Color.GRAY));
            }
            apply(view);
            if (filled) {
                view.setBackgroundTintList(states(Color.LTGRAY));
            }
        }

        public void applyRadioTheme(CompoundButton button) {
            applyTheme(button, false);
        }

        /** A button drawn in the theme colour: filled, or outlined with a line of strokeDp. */
        public void applyButtonTheme(View button, boolean filled, int strokeDp) {
            // Corners are 4dp, converted with the view's density. For example, strokeDp 1 at
            // density 2.625 rounds to a 3px line.
            GradientDrawable background = new GradientDrawable();
            float density = button.getResources().getDisplayMetrics().density;
            background.setCornerRadius(4 * density);
            if (filled) {
                background.setColor(color);
            } else {
                background.setColor(Color.TRANSPARENT);
                background.setStroke(Math.round(strokeDp * density), color);
            }
            button.setBackground(background);
        }

        public void applyButtonBackground(View view, int drawableRes) {
            view.setBackgroundResource(drawableRes);
            // The tint covers the whole drawable in the theme colour, whatever the view's state.
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }

        public void applyDrawable(View view, int drawableRes) {
            // Images get the drawable as their image, tinted; any other view gets it as a tinted
            // background.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableRes);
                ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
            } else {
                applyButtonBackground(view, drawableRes);
            }
        }
    }

    /** The host window's full-screen flags and system UI visibility. */
    public static class ScreenState {
        final boolean fullscreen;
        final int systemUiVisibility;

        ScreenState(boolean fullscreen, int systemUiVisibility) {
            this.fullscreen = fullscreen;
            this.systemUiVisibility = systemUiVisibility;
        }

        static ScreenState of(Window window) {
            // Only the FLAG_FULLSCREEN bit and the decor view's system UI flags are captured;
            // other window flags are not.
            boolean fullscreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            return new ScreenState(fullscreen, window.getDecorView().getSystemUiVisibility());
        }

        void applyTo(Window window) {
            // The flag is cleared when it was not set at capture, which undoes a full screen added
            // since.
            if (fullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
}
