package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.ui.main.MainFragmentView;

/**
 * A video view that can go full screen: full screen hides the system bars and tells the main
 * screen, whose Back key and pause then leave full screen first (setFullscreen(false)).
 */
public class PlugVideoView extends VideoView {

    private boolean fullscreen;

    public PlugVideoView(Context context) {
        super(context);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullscreen(boolean fullscreen) {
        // Repeating the current value does nothing, so the main screen is told once per change.
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        setSystemUiVisibility(fullscreen
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
        MainFragmentView mainFragmentView = MainActivityHolder.getMainFragmentView();
        if (mainFragmentView != null) {
            // The main screen holds this view only while it is full screen; null clears it.
            mainFragmentView.setFullscreenVideoView(fullscreen ? this : null);
        }
    }
}
