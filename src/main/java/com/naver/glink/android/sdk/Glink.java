package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.naver.plug.cafe.ui.floating.FloatingButtonHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.ui.main.MainFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.event.LifecycleEvent;
import com.naver.plug.cafe.ui.tabs.TabFactory;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.bus.BusProvider;

/**
 * Entry points of the community: open the screen (startHome), toggle the floating widget
 * (startWidget), and the API address (from the settings, or set by the stub server and tests).
 */
public final class Glink {

    /** Told whether a sign-in asked for by a page succeeded. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean success);
    }

    /** The tag the main screen is shown under in FragmentManagerHolder. */
    public static final String MAIN_TAG = "plug.sdk.main";

    /**
     * Volatile so that getApiBaseUrl can read it without a lock; null means the settings' address
     * is used.
     */
    private static volatile String apiBaseUrl;
    private static Application lifecycleApplication;

    private Glink() {
    }

    /** Opens the community screen at home (the banners tab). */
    public static void startHome(Context context) {
        startHome(context, StartTo.home());
    }

    /**
     * Opens the community screen at the given target; when it is open but collapsed, it is expanded
     * and opens the target; when it is open, nothing happens.
     */
    public static void startHome(Context context, StartTo startTo) {
        GlinkScreenHelper.init(context);
        // Uses the remembered host, not the argument, so a context that wraps no activity still
        // registers against the earlier host. With no host yet, nothing is registered.
        listenToLifecycle(GlinkScreenHelper.getActivity());
        TabsHelper.setProvider(new TabFactory.DefaultTabFactory());
        // Called for its effect: the host window's full-screen state is saved on the first start,
        // before the community screen changes the window.
        GlinkScreenHelper.getScreenState();

        MainFragmentView open = MainActivityHolder.getMainFragmentView();
        if (open != null) {
            // When the screen is already open and expanded, startTo is ignored.
            if (open.getCollapsed()) {
                open.expand(startTo);
            }
            return;
        }
        Context host = GlinkScreenHelper.getContext();
        // The host activity is preferred to the given context. The given context is used only when
        // no host is known.
        MainFragmentView.newInstance(host != null ? host : context, startTo).attach(MAIN_TAG);
    }

    /** Shows the floating widget, or shows it again if it exists. */
    public static void startWidget(Activity activity) {
        GlinkScreenHelper.init(activity);
        listenToLifecycle(activity);
        // The listener is replaced on every call, so only the latest activity gets clicks.
        WidgetFloatingLayout.toggle(activity);
        WidgetFloatingLayout.setListener(new FloatingButtonHelper.FloatingButtonListener() {
            @Override public void onLongPress() { }
            @Override public void onTouchUp(MotionEvent event) { }
            // A click opens home with the activity captured here, not with the current host.
            @Override public void onClick(MotionEvent event, int x, int y) { startHome(activity); }
            @Override public void onMove(MotionEvent event) { }
        });
    }

    /** Points the API at another address (the stub server, tests); null goes back to the settings. */
    public static void setApiBaseUrl(String url) {
        apiBaseUrl = url;
    }

    public static String getApiBaseUrl(Context context) {
        // A local copy, so a concurrent setApiBaseUrl(null) between the check and the return
        // cannot yield null.
        String url = apiBaseUrl;
        if (url != null) {
            return url;
        }
        // Settings are read once, so the context only matters on the first read. A null context
        // falls back to the host.
        return GlinkScreenHelper.getSettings(context != null ? context : GlinkScreenHelper.getContext()).apiBaseUrl;
    }

    /** Posts LifecycleEvent.Resume/Pause on the bus when the host activity resumes or pauses. */
    private static void listenToLifecycle(Activity activity) {
        // An application is registered only once, so Resume and Pause are not posted twice. A new
        // application is registered again.
        if (activity == null || activity.getApplication() == null || lifecycleApplication == activity.getApplication()) {
            return;
        }
        lifecycleApplication = activity.getApplication();
        lifecycleApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Compared at event time, so events follow the current host, not the activity that
                // registered.
                if (resumed == GlinkScreenHelper.getActivity()) {
                    BusProvider.post(new LifecycleEvent.Resume());
                }
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == GlinkScreenHelper.getActivity()) {
                    BusProvider.post(new LifecycleEvent.Pause());
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
