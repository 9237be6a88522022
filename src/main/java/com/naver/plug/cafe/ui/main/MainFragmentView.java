/*
 * Drives the main SDK window: a full-width dialog-style view that hosts the toolbar, side menu,
 * tabs and a container for full-screen web content. newInstance stores a StartTo in the arguments,
 * onCreate reads it back, and onViewCreated builds the toolbar, side menu and tabs from it. While
 * resumed the view is registered on the event bus, which lets it react to upload results with a
 * toast, statistics or an error alert. The back key is resolved in a fixed order: custom view,
 * full-screen video, open write screen, back stack, then closing the SDK. Collapse and expand
 * toggle the dialog's visibility, and the orientation saved on detach decides on the next attach
 * whether the home screen is restarted.
 */
package com.naver.plug.cafe.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkRecordHelper;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.event.LifecycleEvent;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.ui.write.WriteHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

public class MainFragmentView extends DialogFragmentView {
    /**
     * These two strings are what onDetachedFromWindow stores in DebugLogger and what
     * onAttachedToWindow compares against.
     */
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";

    private static final Logger LOG = Logger.getLogger(MainFragmentView.class.getSimpleName());

    ToolbarHolder toolbar;
    SideMenuHolder sideMenu;
    /**
     * Holds the view passed to showCustomView; FullscreenExitCallback empties and hides it.
     */
    ViewGroup customViewContainer;
    /**
     * Non-null exactly while a custom view is shown; set by showCustomView and cleared by
     * FullscreenExitCallback.
     */
    WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Stays null when no arguments were set; it is still passed on to TabsHelper.addTabs.
     */
    private StartTo startTo;
    private boolean collapsed;
    /**
     * Set in initViews; until then it is false, and collapse and expand skip the window resizing.
     */
    private boolean isNougatOrLater;
    /**
     * Set from outside through setFullscreenVideoView and dropped by stopFullscreenVideo on pause
     * or on back.
     */
    private PlugVideoView fullscreenVideoView;

    public MainFragmentView(Context context) {
        super(context);
    }

    public static MainFragmentView newInstance(Context context, StartTo startTo) {
        MainFragmentView fragment = new MainFragmentView(context);

        Bundle arguments = new Bundle();
        // The key must match the one onCreate reads.
        arguments.putParcelable("com.naver.glink.ARG_START_TO", startTo);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            startTo = arguments.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Hi");

        super.onViewCreated(view, savedInstanceState);
        LOG.debug("onViewCreated");

        initViews(view);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Outside embedded mode any configuration change closes the screen and restarts home; in
        // embedded mode only an orientation that differs from the window's screenOrientation is
        // reapplied. The two branches exclude each other.
        if (!GlinkScreenHelper.isEmbeddedMode()) {
            GlinkScreenHelper.close(getContext());
            Glink.startHome(getContext());
        }

        if (GlinkScreenHelper.isEmbeddedMode() && newConfig.orientation != getWindowParam().screenOrientation) {
            GlinkScreenHelper.applyOrientation(getContext(), false);
        }
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the scaler's screen height minus one, for example 1920 becomes 1919;
        // setFullHeight and expand use the same value.
        params.height = GlinkScreenHelper.getLayoutScaler().getScreenSize().y - 1;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0;

        params.format = PixelFormat.TRANSPARENT;

        params.windowAnimations = android.R.style.Animation_Dialog;

        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Pan when the input keyboard is shown, keep it hidden initially
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this view only
        // while it is resumed.
        BusProvider.register(this);
        LiveAlarmHelper.registerActivityListener(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A full-screen video is taken out of full screen whenever the view pauses.
        stopFullscreenVideo();
        BusProvider.unregister(this);
        // The live alarm channel is left only when the widget is closed too.
        if (!WidgetFloatingLayout.isShowing()) {
            LiveAlarmHelper.stopLiveAlarm(getContext(), false);
            LiveAlarmHelper.unregisterListener();
        }
    }

    public void setFullHeight(boolean fullHeight) {
        // Only the height changes: MATCH_PARENT for full height, otherwise the same
        // screen-height-minus-one value used in applyWindowParams.
        int height = fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT
                : GlinkScreenHelper.getLayoutScaler().getScreenSize().y - 1;
        setWindowSize(getWindowParam().width, height);
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // While a custom view is shown, a new one is refused at once through its own callback, and
        // the current view stays.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
        } else {
            // The cast requires the custom view to be a ViewGroup.
            SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
            if (surfaceView != null) {
                // A found SurfaceView is placed above its window so the video is drawn over the
                // rest of the content.
                surfaceView.setZOrderOnTop(true);
            }

            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            // The wrapper, not the raw callback, is stored so that hiding resets this field and
            // the container.
            customViewCallback = FullscreenExitCallback.wrap(this, view, callback);
        }
    }

    public void hideCustomView() {
        if (customViewCallback != null) {
            // Does nothing when no custom view is shown.
            customViewCallback.onCustomViewHidden();
        }
    }

    private void initViews(View view) {
        // The toolbar and side menu look up their child views inside this view, so the layout must
        // already be inflated.
        toolbar = new ToolbarHolder(this);
        toolbar.bind(getContext(), GlinkScreenHelper.getLayoutScaler());

        sideMenu = new SideMenuHolder(this);
        sideMenu.bind(getContext(), GlinkScreenHelper.getLayoutScaler());

        customViewContainer = view.findViewById(R.id.custom_view_layout);

        TabsHelper.addTabs(getContext(), view, startTo);

        // Records whether the API level is N or later, which decides if collapse and expand also
        // resize the window.
        isNougatOrLater = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    private SurfaceView findSurfaceView(ViewGroup viewGroup) {
        // Searches depth-first and descends into child groups before testing the child itself; it
        // returns the first SurfaceView found, or null if there is none.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }

            if (view instanceof SurfaceView) {
                return (SurfaceView) view;
            }
        }

        return null;
    }

    public void collapse() {
        setCollapsed(true);
        KeyboardUtils.hideKeyboard(getContext(), this);

        // On N and later the decor view is hidden and the window shrunk to 0 by 0 as well; older
        // versions rely on setDialogVisible alone.
        if (isNougatOrLater) {
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.width = 0;
            attr.height = 0;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), attr);
            }
        }
    }

    public void expand(StartTo startTo) {
        if (startTo != null) {
            // Navigation runs before the window is restored, so WRITE receives collapsed while it
            // still holds its pre-expand value, true if the view was collapsed.
            switch (startTo.target) {
                case WRITE:
                    TabsHelper.openWriteTab(WritingArticle.forMenu(startTo.writeMenuId), false, collapsed);
                    break;
                case ARTICLE:
                    TabsHelper.openArticle(startTo.articleId);
                    break;
                case MENU:
                    TabsHelper.openArticles(startTo.menuId, false, false);
                    break;
                default:
                    break;
            }
        }

        setCollapsed(false);

        if (isNougatOrLater) {
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Restores the same height that applyWindowParams sets.
            attr.height = GlinkScreenHelper.getLayoutScaler().getScreenSize().y - 1;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), attr);
            }
        }
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The dialog is visible exactly when the view is not collapsed.
        setDialogVisible(!collapsed);
    }

    public void setFullscreenVideoView(PlugVideoView fullscreenVideoView) {
        this.fullscreenVideoView = fullscreenVideoView;
    }

    private void stopFullscreenVideo() {
        if (fullscreenVideoView != null) {
            // Full screen is left before the reference is dropped, so a second call does nothing.
            fullscreenVideoView.setFullscreen(false);
            fullscreenVideoView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Every back event is consumed and returns true; all other keys go to the superclass.
        if (KeyEventUtils.isBackPressed(event)) {
            if (customViewCallback != null) {
                hideCustomView();
            } else if (fullscreenVideoView != null) {
                stopFullscreenVideo();
            } else if (FragmentManagerHolder.getInstance().getBackStackCount() > 0) {
                // The write screen that receives back depends on isCafe; if none is open, the
                // previous page is shown.
                if (GlinkScreenHelper.isCafe()) {
                    WriteFragmentView writeView = TabsHelper.getWriteView();
                    if (writeView != null) {
                        writeView.onBackPressed();
                    } else {
                        goToPreviousPage();
                    }
                } else {
                    MootWriteFragmentView writeView = TabsHelper.getMootWriteView();
                    if (writeView != null) {
                        writeView.onBackPressed();
                    } else {
                        goToPreviousPage();
                    }
                }
            } else {
                // With an empty back stack, back ends this view and closes the SDK screen.
                finish();
                GlinkScreenHelper.close(getContext());
            }

            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    private void goToPreviousPage() {
        // With exactly one entry the screen closes instead of popping; with three entries one pop
        // leaves two.
        if (FragmentManagerHolder.getInstance().getBackStackCount() == 1) {
            GlinkScreenHelper.close(getContext());
        } else {
            FragmentManagerHolder.getInstance().popBackStack();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the orientation saved at the last detach differs from the current one, the screen
        // closes and home restarts; getLastOrientation must return a non-null value here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DebugLogger.getInstance().getLastOrientation().equals(ORIENTATION_PORTRAIT)) {
                DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Changed Orientation");
                GlinkScreenHelper.close(getContext());
                Glink.startHome(getContext());
            }
        } else {
            if (DebugLogger.getInstance().getLastOrientation().equals(ORIENTATION_LANDSCAPE)) {
                DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Changed Orientation");
                GlinkScreenHelper.close(getContext());
                Glink.startHome(getContext());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Any orientation other than landscape is stored as portrait for the next attach.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLogger.getInstance().setLastOrientation(ORIENTATION_LANDSCAPE);
        } else {
            DebugLogger.getInstance().setLastOrientation(ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Lifecycle bus events are only logged.
     */
    @Subscribe
    public void onResumeEvent(LifecycleEvent.Resume resumeEvent) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onResumeEvent");
    }

    @Subscribe
    public void onPauseEvent(LifecycleEvent.Pause pauseEvent) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onPauseEvent");
    }

    @Subscribe
    public void onUploaderEvent(MootUploaderEvent event) {
        // Upload types other than SUCCESS and ERROR are ignored.
        if (event.type == MootUploaderEvent.BROAD_TYPE.SUCCESS) {
            onPostingComplete(event.data);
        } else if (event.type == MootUploaderEvent.BROAD_TYPE.ERROR) {
            AlertDialogFragmentView.newInstance(getContext(), event.message).show();
        }
    }

    private void onPostingComplete(PostingStepData data) {
        Post post = data.getPost();
        // The board number is narrowed from long to int for the event and for the statistics call
        // below.
        BusProvider.post(new MootWriteFragmentView.ArticlePostedEvent((int) post.getBoardNo()));
        WriteHelper.onArticleSaved(getContext());
        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT)
                .show();

        // Write statistics are recorded only for new posts, not for edits.
        if (!data.isModify()) {
            GlinkRecordHelper.recordArticleWrite((int) post.getBoardNo(), data.getImageCount(),
                    data.getVideoCount());
        }
    }
}
