package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.plug.cafe.ui.main.MainFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Glink.startHome opens the main screen (toolbar and tabs) from the settings and the stub API. */
@RunWith(RobolectricTestRunner.class)
public class GlinkTest {

    private Activity activity;
    private StubApiServer server;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StubApiServer();
        server.start();
    }

    @After
    public void tearDown() {
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startHomeShowsTheMainScreenWithTheDefaultTabs() {
        Glink.startHome(activity);
        StubApiServer.awaitRequests();

        MainFragmentView main = (MainFragmentView) FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG);
        assertNotNull(main);
        Dialog dialog = main.getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(TabsHelper.getTabsView());
        assertEquals(com.naver.plug.cafe.ui.tabs.Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
        List<String> texts = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("V" + GlinkScreenHelper.getConfig().version));
        assertTrue(server.getLog().toString(), server.getLog().get(0).startsWith("GET /api/cafes/"));
    }

    @Test
    public void backClosesTheScreenWhenNoPageIsOpen() {
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        MainFragmentView main = (MainFragmentView) FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG);
        Dialog dialog = main.getDialog();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StubApiServer.awaitRequests();

        assertFalse(dialog.isShowing());
        assertNull(FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG));
    }

    @Test
    public void backPopsAnOpenPageBeforeClosing() {
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        MainFragmentView main = (MainFragmentView) FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG);
        Dialog dialog = main.getDialog();
        TabsHelper.openCafeInfo();
        StubApiServer.awaitRequests();
        int entries = FragmentManagerHolder.getInstance().getBackStackCount();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StubApiServer.awaitRequests();

        assertTrue(dialog.isShowing());
        assertEquals(entries - 1, FragmentManagerHolder.getInstance().getBackStackCount());
    }

    @Test
    public void startHomeExpandsACollapsedScreen() {
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        MainFragmentView main = (MainFragmentView) FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG);
        main.collapse();
        assertTrue(main.getCollapsed());
        assertEquals(View.INVISIBLE, main.getDialog().getWindow().getDecorView().getVisibility());

        Glink.startHome(activity);
        assertFalse(main.getCollapsed());
        assertEquals(View.VISIBLE, main.getDialog().getWindow().getDecorView().getVisibility());
        assertTrue(main == FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG));
    }

    @Test
    public void startWidgetShowsTheFloatingWidgetAndCloseKeepsIt() {
        Glink.startWidget(activity);
        StubApiServer.awaitRequests();
        assertTrue(com.naver.plug.cafe.ui.floating.WidgetFloatingLayout.isShowing());
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        GlinkScreenHelper.close(activity);
        assertNull(FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG));
        assertTrue(com.naver.plug.cafe.ui.floating.WidgetFloatingLayout.isShowing());
        com.naver.plug.cafe.ui.floating.WidgetFloatingLayout.close();
        StubApiServer.awaitRequests();
        assertFalse(com.naver.plug.cafe.ui.floating.WidgetFloatingLayout.isShowing());
    }
}
