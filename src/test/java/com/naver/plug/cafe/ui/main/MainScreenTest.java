/*
 * Drives the community screen end to end under Robolectric. Each test builds a DKActivity with
 * ShadowDKActivity applied and starts StubApiServer. It then opens the screen through
 * OpenCommunity or an SDK entry call and acts on it with clicks, back keys, bus events or drags.
 * Finally it checks views, the selected tab, the FragmentManagerHolder back stack and the server's
 * request log. After each action the tests wait on StubApiServer.awaitRequests before asserting.
 * tearDown closes the screen for the activity and then stops the server.
 */
package com.naver.plug.cafe.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.record.RecordTest;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.DeviceUtils;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.stub.StubApiServer;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.soltelix.sm.DKActivity;
import com.soltelix.sm.ShadowDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen as the game opens it (DKActivity.OpenCommunity) over the stub API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDKActivity.class)
public class MainScreenTest {

    private ActivityController<DKActivity> controller;
    private DKActivity activity;
    /**
     * JUnit creates a new test instance for every test method, so each test gets its own server,
     * started in setUp after the activity is up.
     */
    private final StubApiServer server = new StubApiServer();

    @Before
    public void setUp() {
        // Called before the activity is built, so whatever it clears is already cleared when
        // setup() runs the activity's lifecycle.
        GlinkScreenHelper.reset();
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // OpenCommunity can run on a live activity.
        controller = Robolectric.buildActivity(DKActivity.class).setup();
        activity = controller.get();
        server.start();
    }

    @After
    public void tearDown() {
        // Runs even when the test already closed the screen itself, as closeClosesTheScreen and
        // backPopsThePagesOneByOneThenCloses do.
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    /**
     * Opens the screen the way the game does, waits on the stub server, and returns the
     * MainFragmentView then held by MainActivityHolder; callers reach its dialog and tab bar
     * through it.
     */
    private MainFragmentView open() {
        activity.OpenCommunity();
        StubApiServer.awaitRequests();
        return MainActivityHolder.getMainFragmentView();
    }

    /**
     * The id must exist under root: otherwise findViewById gives null and performClick throws
     * NullPointerException. Returns root after the wait.
     */
    private static View click(View root, int id) {
        root.findViewById(id).performClick();
        StubApiServer.awaitRequests();
        return root;
    }

    /**
     * Android's default Dialog back handling starts tracking on the down event and acts on the
     * matching up event, so a full press needs both.
     */
    private static void back(MainFragmentView main) {
        main.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StubApiServer.awaitRequests();
    }

    /**
     * Child i of this bar is the tab for types().get(i), the order everyTabShowsItsPage relies on.
     */
    private static ViewGroup bar(MainFragmentView main) {
        return (ViewGroup) main.findViewById(R.id.tabs_view);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<Tab.Type> types() {
        return TabsHelper.getTabTypes(GlinkScreenHelper.isLiveTabEnabled());
    }

    /**
     * Name of the newest back stack entry; on an empty back stack get(-1) throws
     * IndexOutOfBoundsException, so call it only after a page was pushed.
     */
    private static String top() {
        List<String> names = FragmentManagerHolder.getInstance().getBackStackNames();
        return names.get(names.size() - 1);
    }

    @Test
    public void showsTheToolbarAndTheDefaultTabs() {
        MainFragmentView main = open();
        assertTrue(main.getDialog().isShowing());
        // Each toolbar control must be visible right after opening.
        for (int id : new int[] {R.id.close, R.id.collapse, R.id.version, R.id.cafe_info, R.id.channel_name}) {
            assertTrue(shown(main, id));
        }
        assertEquals("V1.0.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        // One tab view per tab type for the current live-tab setting, with BANNERS selected at
        // open.
        assertEquals(types().size(), bar(main).getChildCount());
        assertEquals(Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
        // The first logged request must be the cafe lookup; the log entry is also the failure
        // message.
        assertTrue(server.getLog().get(0), server.getLog().get(0).startsWith("GET /api/cafes/"));
    }

    @Test
    public void everyTabShowsItsPage() {
        MainFragmentView main = open();
        List<Tab.Type> types = types();
        // For each tab, from last to first, the click must select its type and activate its view.
        // Among all tab pages, only that tab's page may be shown.
        for (int i = types.size() - 1; i >= 0; i--) {
            bar(main).getChildAt(i).performClick();
            StubApiServer.awaitRequests();
            assertEquals(types.get(i), TabsHelper.getSelectedTabType());
            assertTrue(bar(main).getChildAt(i).isActivated());
            for (Tab.Type type : types) {
                View page = FragmentManagerHolder.getInstance().findByTag(type.fragmentTag);
                // A page that was never created counts as not shown; the type's name labels a
                // failure.
                assertEquals(type.name(), type == types.get(i), page != null && page.isShown());
            }
        }
    }

    @Test
    public void theNoticeBadgeFollowsTheCafeStatus() {
        DeviceUtils.setNoticeCheckedTime(activity, 1765650000000L); // after the stub cafe's last notice
        // Child 1 is the tab whose new_icon is watched. The screen is closed and reopened so the
        // second checked time is in place before the tabs are built again.
        assertFalse(shown(bar(open()).getChildAt(1), R.id.new_icon));
        GlinkScreenHelper.close(activity);
        DeviceUtils.setNoticeCheckedTime(activity, 1765550000000L); // before it
        MainFragmentView main = open();
        assertTrue(shown(bar(main).getChildAt(1), R.id.new_icon));
        // Selecting that tab hides the badge at once, with no wait on the server.
        bar(main).getChildAt(1).performClick();
        assertFalse(shown(bar(main).getChildAt(1), R.id.new_icon));
    }

    @Test
    public void closeClosesTheScreen() {
        // The dialog is kept so its state can still be checked after MainActivityHolder has
        // dropped the view.
        Dialog dialog = open().getDialog();
        click(dialog.getWindow().getDecorView(), R.id.close);
        assertNull(MainActivityHolder.getMainFragmentView());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void collapseHidesTheScreenAndStartHomeExpandsItAtTheTarget() {
        MainFragmentView main = open();
        // Collapsing keeps the same MainFragmentView but makes its dialog window INVISIBLE.
        click(main, R.id.collapse);
        assertTrue(main.getCollapsed());
        assertEquals(View.INVISIBLE, main.getDialog().getWindow().getDecorView().getVisibility());
        // A MENU target with menuId 2 under BANNERS. On a collapsed screen, startHome must expand
        // that same view and push the articles page.
        StartTo menu = new StartTo(StartTo.Target.MENU, Tab.Type.BANNERS);
        menu.menuId = 2;
        Glink.startHome(activity, menu);
        StubApiServer.awaitRequests();
        assertFalse(main.getCollapsed());
        assertEquals(View.VISIBLE, main.getDialog().getWindow().getDecorView().getVisibility());
        // Identity check: expanding made no new screen.
        assertTrue(main == MainActivityHolder.getMainFragmentView());
        assertEquals("plug.sdk.child.articles", top());
    }

    @Test
    public void theCafeInfoLinkOpensTheCafeInfo() {
        // The cafe info page becomes the newest back stack entry and is shown.
        click(open(), R.id.cafe_info);
        assertEquals("plug.sdk.child.cafeInfo", top());
        assertTrue(FragmentManagerHolder.getInstance().findByTag(top()).isShown());
    }

    @Test
    public void backPopsThePagesOneByOneThenCloses() {
        MainFragmentView main = open();
        // After these two steps an article page sits under the cafe info page. The first back
        // leaves an article page on top. The second leaves two fewer entries than counted. The
        // third closes the screen and clears MainActivityHolder.
        TabsHelper.openArticle(1);
        click(main, R.id.cafe_info);
        int pages = FragmentManagerHolder.getInstance().getBackStackCount();
        back(main);
        assertTrue(top(), top().startsWith("plug.sdk.child.article"));
        back(main);
        assertEquals(pages - 2, FragmentManagerHolder.getInstance().getBackStackCount());
        back(main);
        assertFalse(main.getDialog().isShowing());
        assertNull(MainActivityHolder.getMainFragmentView());
    }

    @Test
    public void anOrientationChangeReopensTheScreen() {
        MainFragmentView main = open();
        // Adds the landscape qualifier; configurationChange then applies the new configuration to
        // the controller's activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // as Android does, the new configuration reaches the screen's own window too
        main.getDialog().getWindow().getDecorView().dispatchConfigurationChanged(activity.getResources().getConfiguration());
        StubApiServer.awaitRequests();
        // The screen must come back as a different MainFragmentView, showing, with one tab per
        // type.
        MainFragmentView reopened = MainActivityHolder.getMainFragmentView();
        assertNotSame(main, reopened);
        assertTrue(reopened.getDialog().isShowing());
        assertEquals(types().size(), bar(reopened).getChildCount());
    }

    @Test
    public void aChannelChangeReloadsTheTabs() {
        MainFragmentView main = open();
        // Kept to prove the tabs are rebuilt rather than reused.
        View oldTab = bar(main).getChildAt(0);
        // The channel name opens an items dialog. Its second row is picked, then the confirmation
        // alert is accepted.
        click(main, R.id.channel_name);
        ViewGroup items = (ViewGroup) FragmentManagerHolder.getInstance().findByTag(ItemsDialogFragmentView.class.getName());
        ((ViewGroup) ((ViewGroup) items.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick(); // "ja"
        StubApiServer.awaitRequests();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_positive);
        // The new lounge number reaches both the settings and a logged request query; after the
        // reload BANNERS is selected again.
        assertEquals(2, GlinkScreenHelper.getLoungeSettings().getLoungeNo());
        assertTrue(server.getLog().toString(), server.getLog().toString().contains("loungeNo=2"));
        assertNotSame(oldTab, bar(main).getChildAt(0));
        assertEquals(Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
    }

    @Test
    public void aMootUploadResultShowsItsMessage() {
        open();
        // A SUCCESS event, here with an empty Post, shows a toast. An ERROR event shows its own
        // text in an alert dialog.
        BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.SUCCESS, new PostingStepData(new Post(), false, 0, 0), null));
        StubApiServer.awaitRequests();
        assertEquals("Your post was saved.", ShadowToast.getTextOfLatestToast());
        BusProvider.post(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.ERROR, null, "Upload failed"));
        StubApiServer.awaitRequests();
        TextView message = (TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.alert_message);
        assertEquals("Upload failed", message.getText().toString());
    }

    @Test
    public void presenterFactoryHandsGuestOrMemberPresentersBySignIn() {
        open();
        SearchArticlesFragmentView search = SearchArticlesFragmentView.newInstance(activity);
        ProfileMainFragmentView profile = ProfileMainFragmentView.newInstance(activity, false, "-1", true);
        // Before login both factories hand out guest presenters; after LoginHelper signs in
        // against the stub server, both hand out member ones.
        assertTrue(guest(PresenterFactory.createSearchArticlesPresenter(search)));
        assertTrue(guest(PresenterFactory.createProfileMainPresenter(profile)));
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        assertFalse(guest(PresenterFactory.createSearchArticlesPresenter(search)));
        assertFalse(guest(PresenterFactory.createProfileMainPresenter(profile)));
    }

    /**
     * Tells presenters apart by the simple name of the class enclosing theirs, Guest-prefixed
     * meaning guest. The presenter's class must be nested: for a top-level class getEnclosingClass
     * returns null and this throws NullPointerException.
     */
    private static boolean guest(Object presenter) {
        return presenter.getClass().getEnclosingClass().getSimpleName().startsWith("Guest");
    }

    @Test
    public void startWidgetShowsTheFloatingWidgetAndCloseKeepsIt() {
        Glink.startWidget(activity);
        StubApiServer.awaitRequests();
        assertTrue(WidgetFloatingLayout.isShowing());
        DialogFragmentView widget = (DialogFragmentView) FragmentManagerHolder.getInstance().findByTag("floatingWidget");
        // window is the live attributes object of the widget's dialog, so its x and y show where
        // each drag left the widget.
        WindowManager.LayoutParams window = widget.getDialog().getWindow().getAttributes();
        Point screen = GlinkScreenHelper.getScreenSize();
        // The drag goes from y window.y + 10 to window.y + 60, a 50-pixel move, so y is the
        // expected new top. Ending at screen width minus 100 snaps x to screen width minus the
        // widget's width.
        int y = window.y + 50;
        RecordTest.drag(widget, 10, window.y + 10, screen.x - 100, y + 10);
        assertEquals(screen.x - widget.getChildAt(0).getWidth(), window.x);   // snapped to the right edge
        assertEquals(y, window.y);
        RecordTest.drag(widget, screen.x - 20, y + 10, screen.x - 20, y + 10); // a tap
        StubApiServer.awaitRequests();
        // The tap opens the main screen, registered under Glink.MAIN_TAG.
        assertTrue(FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG) instanceof MainFragmentView);
        // Closing the main screen, after the tap and again after open(), leaves the floating
        // widget showing; only WidgetFloatingLayout.close removes it.
        GlinkScreenHelper.close(activity);
        open();
        GlinkScreenHelper.close(activity);
        assertNull(MainActivityHolder.getMainFragmentView());
        assertTrue(WidgetFloatingLayout.isShowing());
        WidgetFloatingLayout.close();
        StubApiServer.awaitRequests();
        assertFalse(WidgetFloatingLayout.isShowing());
    }
}
