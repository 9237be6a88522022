/*
 * Exercises FragmentManagerHolder with two recording doubles. Page logs each lifecycle hook by
 * name. Popup, a DialogFragmentView, logs its window, view and dismiss hooks and every key code
 * that reaches it. Tests add pages to a FrameLayout in the activity through beginTransaction and
 * commit, some with addToBackStack. They then check parents, tags, back stack names and the logged
 * hooks. Dialog tests idle the main looper after attach, dismiss or finish before asserting.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fragment-view framework: pages in a container with a back stack, dialogs in their window. */
@RunWith(RobolectricTestRunner.class)
public class FragmentManagerHolderTest {

    private Activity activity;
    private FrameLayout container;
    /**
     * Obtained through getInstance; tearDown clears it after every test.
     */
    private final FragmentManagerHolder holder = FragmentManagerHolder.getInstance();

    /**
     * Its view is a new TextView showing text, so each page's content tells which page it is.
     */
    static class Page extends FragmentView {
        final List<String> calls = new ArrayList<>();
        final String text;

        Page(Context context, String text) {
            super(context);
            this.text = text;
        }

        @Override
        public void onAttach(Context context) {
            calls.add("attach");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            calls.add("create");
        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            calls.add("createView");
            TextView view = new TextView(getContext());
            view.setText(text);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            calls.add("viewCreated");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroyView() {
            calls.add("destroyView");
        }
    }

    /**
     * keys gets every key code passed to dispatchKeyEvent; calls gets the window, view and dismiss
     * hooks in the order they run.
     */
    static class Popup extends DialogFragmentView {
        final List<String> calls = new ArrayList<>();
        final List<Integer> keys = new ArrayList<>();

        Popup(Context context) {
            super(context);
        }

        /**
         * The dialog test expects this to run before the view hooks; the width of 200 set here is
         * read back through getWindowParam.
         */
        @Override
        protected void applyWindowParams(WindowManager.LayoutParams params) {
            calls.add("windowParams");
            params.width = 200;
        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            calls.add("createView");
            return new TextView(getContext());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            calls.add("viewCreated");
        }

        @Override
        public void onDestroyView() {
            calls.add("destroyView");
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            calls.add("dismiss");
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode());
            // Back is claimed here, so it never reaches the default handling and the dialog stays
            // open. Other keys go on to the superclass.
            return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container sits in a root FrameLayout set as content, so added pages hang off the
        // activity's window. The generated id is what add takes as the container id.
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        FrameLayout root = new FrameLayout(activity);
        root.addView(container);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        holder.clear();
    }

    @Test
    public void addRunsTheHooksInOrderAndPutsThePageIntoTheContainer() {
        Page page = new Page(activity, "one");
        holder.beginTransaction().add(page, "one", container, container.getId()).commit();

        // A plain add runs all six hooks in this order, parents the page to the container and
        // registers its tag. Without addToBackStack it pushes no entry.
        assertEquals(Arrays.asList("attach", "create", "createView", "viewCreated", "start", "resume"), page.calls);
        assertSame(container, page.getParent());
        assertSame(page, holder.findByTag("one"));
        assertEquals(0, holder.getBackStackCount());
    }

    @Test
    public void backStackPopsPagesOneByOne() {
        Page tabs = new Page(activity, "tabs");
        Page first = new Page(activity, "first");
        Page second = new Page(activity, "second");
        // tabs gets no back stack entry, so popping never removes it. first and second each push
        // one entry named like their tag.
        holder.beginTransaction().add(tabs, "tabs", container, container.getId()).commit();
        holder.beginTransaction().add(first, "first", container, container.getId()).addToBackStack("first").commit();
        holder.beginTransaction().add(second, "second", container, container.getId()).addToBackStack("second").commit();
        assertEquals(Arrays.asList("first", "second"), holder.getBackStackNames());

        // Each pop removes only the newest entry: that page leaves the container, gets pause, stop
        // and destroyView, and loses its tag.
        assertTrue(holder.popBackStack());
        assertNull(second.getParent());
        assertTrue(second.calls.containsAll(Arrays.asList("pause", "stop", "destroyView")));
        assertNull(holder.findByTag("second"));
        assertSame(container, first.getParent());

        assertTrue(holder.popBackStack());
        assertEquals(0, holder.getBackStackCount());
        assertSame(tabs, holder.findByTag("tabs"));
        // With no entries left, popBackStack returns false and tabs stays registered.
        assertFalse(holder.popBackStack());
    }

    @Test
    public void popBackStackByNameIncludesThatEntry() {
        Page a = new Page(activity, "a");
        Page b = new Page(activity, "b");
        holder.beginTransaction().add(a, "a", container, container.getId()).addToBackStack("a").commit();
        holder.beginTransaction().add(b, "b", container, container.getId()).addToBackStack("b").commit();

        // Popping by name removes that entry and every newer one, here both a and b. A second call
        // finds no entry named a and returns false.
        assertTrue(holder.popBackStack("a"));
        assertEquals(0, holder.getBackStackCount());
        assertNull(a.getParent());
        assertNull(b.getParent());
        assertFalse(holder.popBackStack("a"));
    }

    @Test
    public void hideAndShowChangeVisibilityAndListenersHearChanges() {
        Page page = new Page(activity, "p");
        // A one-element array lets the lambda count, as a lambda may use only effectively final
        // locals.
        int[] changes = {0};
        FragmentManagerHolder.Listener listener = () -> changes[0]++;
        holder.addListener(listener);
        holder.beginTransaction().add(page, "p", container, container.getId()).commit();
        holder.beginTransaction().hide(page).commit();
        assertEquals(View.GONE, page.getVisibility());
        holder.beginTransaction().show(page).commit();
        assertEquals(View.VISIBLE, page.getVisibility());
        // Removing null and a page never added still commits, and the listener still hears it.
        holder.beginTransaction().remove(null).remove(new Page(activity, "never added")).commit();
        holder.removeListener(listener);
        // One change per commit: add, hide, show and the removals.
        assertEquals(4, changes[0]);
    }

    @Test
    public void dialogFragmentViewShowsInItsWindowAndGetsKeys() {
        Popup popup = new Popup(activity);
        popup.attach("popup");
        // Idles the main looper so work queued by attach has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = popup.getDialog();
        assertTrue(dialog.isShowing());
        // Window params come before the view hooks.
        assertEquals(Arrays.asList("windowParams", "createView", "viewCreated"), popup.calls);
        assertEquals(200, popup.getWindowParam().width);
        assertSame(popup, holder.findByTag("popup"));

        // Only an up event is sent. Popup claims back, so the dialog stays showing and back is the
        // only key recorded.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), popup.keys);
        assertTrue(dialog.isShowing());

        // Dismissing and then idling hides the dialog, drops its tag and runs both destroyView and
        // onDismiss.
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(holder.findByTag("popup"));
        assertTrue(popup.calls.containsAll(Arrays.asList("destroyView", "dismiss")));
    }

    @Test
    public void pagesInsideADialogGoWithIt() {
        Popup popup = new Popup(activity);
        popup.attach("popup");
        Page page = new Page(activity, "inside");
        // The popup serves as the container, with its own id.
        holder.beginTransaction().add(page, "inside", popup, popup.getId()).addToBackStack("inside").commit();
        assertSame(popup, page.getParent());

        // Finishing the popup takes the page added inside it along: its tag is dropped and it gets
        // destroyView.
        popup.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(holder.findByTag("inside"));
        assertTrue(page.calls.contains("destroyView"));
    }
}
