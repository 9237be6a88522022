package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The one manager of the community's fragment views (all screens share it).
 * <ul>
 * <li>A transaction adds a page to a container view ({@code add(fragment, tag, container, containerId)}
 * puts it into {@code container.findViewById(containerId)}), or shows a DialogFragmentView in its
 * own window ({@code add(fragment, tag)}); hide/show change its visibility; remove takes it out
 * (null or never-added fragments are ignored).</li>
 * <li>{@code addToBackStack(name)} makes the transaction one back-stack entry: popBackStack() undoes
 * the newest entry (its added pages are removed, hidden ones shown again, removed ones re-added),
 * popBackStack(name) undoes the entries down to and including the newest one with that name
 * (nothing when there is none). getBackStackCount() counts these entries only; pages added without
 * addToBackStack (e.g. the tab pages) are not entries.</li>
 * <li>Listeners hear of every change (commit, pop, remove).</li>
 * </ul>
 * {@link #clear()} removes everything (the screen closing).
 */
public class FragmentManagerHolder {

    /** Told after each change of the pages or the back stack. */
    public interface OnChangedListener {
        void onChanged();
    }

    /** Same as {@link OnChangedListener}. */
    public interface Listener extends OnChangedListener {
    }

    /**
     * The single instance shared by all screens, so every screen's pages and back stack live in
     * these lists.
     */
    private static final FragmentManagerHolder INSTANCE = new FragmentManagerHolder();

    /**
     * Added pages and dialogs in the order they were added. doAdd skips a fragment that is already
     * here, so each fragment has at most one record.
     */
    private final List<Record> records = new ArrayList<>();
    /**
     * Oldest entry first. Each entry holds only the ops that took effect, so popping it undoes
     * exactly those.
     */
    private final List<BackStackEntry> backStack = new ArrayList<>();
    /**
     * Kept free of nulls and duplicates by addListener.
     */
    private final List<OnChangedListener> listeners = new ArrayList<>();

    public static FragmentManagerHolder getInstance() {
        return INSTANCE;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    /**
     * The fragment added under the tag (the newest if several), else the first page added by the
     * newest back-stack entry of that name, else null.
     */
    public FragmentView findByTag(String tag) {
        if (tag == null) {
            return null;
        }
        // Searched newest first, so a reused tag finds the latest page.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (tag.equals(records.get(i).tag)) {
                return records.get(i).fragment;
            }
        }
        // Falls back to back-stack names. Only a page that is still added counts.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            BackStackEntry entry = backStack.get(i);
            if (tag.equals(entry.name)) {
                for (Op op : entry.ops) {
                    if (op.type == Op.ADD && isAdded(op.fragment)) {
                        return op.fragment;
                    }
                }
            }
        }
        return null;
    }

    public boolean isAdded(FragmentView fragment) {
        return recordOf(fragment) != null;
    }

    public List<FragmentView> getFragments() {
        List<FragmentView> fragments = new ArrayList<>();
        for (Record record : records) {
            fragments.add(record.fragment);
        }
        return fragments;
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    /** Back-stack entry names, oldest first. */
    public List<String> getBackStackNames() {
        List<String> names = new ArrayList<>();
        for (BackStackEntry entry : backStack) {
            names.add(entry.name);
        }
        return names;
    }

    /** Undoes the newest back-stack entry; false when the stack is empty. */
    public boolean popBackStack() {
        if (backStack.isEmpty()) {
            return false;
        }
        popEntry();
        notifyChanged();
        return true;
    }

    /** Undoes the entries down to and including the newest one named {@code name}. */
    public boolean popBackStack(String name) {
        int index = -1;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            // A null name matches only an entry pushed with a null name.
            if (name == null ? backStack.get(i).name == null : name.equals(backStack.get(i).name)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        // The entry at index is popped as well. For example, with 5 entries and a match at index
        // 2, three entries are undone.
        while (backStack.size() > index) {
            popEntry();
        }
        notifyChanged();
        return true;
    }

    /**
     * Undoes the newest back-stack entry that added the fragment, with the entries above it;
     * false when no entry added it.
     */
    public boolean popBackStackOf(FragmentView fragment) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            for (Op op : backStack.get(i).ops) {
                // Compared by identity, not equals.
                if (op.type == Op.ADD && op.fragment == fragment) {
                    while (backStack.size() > i) {
                        popEntry();
                    }
                    notifyChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the fragment at once, with the pages shown inside it and the back-stack entries
     * that added them.
     */
    public void remove(FragmentView fragment) {
        if (fragment == null || !isAdded(fragment)) {
            return;
        }
        doRemove(fragment);
        // Drops every entry whose added page is now gone, whether that is the fragment itself or a
        // page inside it. The entry's other ops are not undone. Walking from the top keeps the
        // indexes valid after remove(i).
        for (int i = backStack.size() - 1; i >= 0; i--) {
            for (Op op : backStack.get(i).ops) {
                if (op.type == Op.ADD && !isAdded(op.fragment)) {
                    backStack.remove(i);
                    break;
                }
            }
        }
        notifyChanged();
    }

    /** Removes every page and dialog and empties the back stack. */
    public void clear() {
        clear(Collections.emptyList());
    }

    /** Removes every page and dialog but the given ones, and empties the back stack. */
    public void clear(List<? extends FragmentView> keep) {
        // The stack is emptied first, so no later pop can re-add or show the pages removed below.
        backStack.clear();
        for (int i = records.size() - 1; i >= 0; i--) {
            // doRemove also removes the pages inside a fragment, which can shrink the list below
            // i.
            if (i < records.size() && !keep.contains(records.get(i).fragment)) {
                doRemove(records.get(i).fragment);
            }
        }
        notifyChanged();
    }

    public void addListener(OnChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnChangedListener listener) {
        listeners.remove(listener);
    }

    // ---- internals ---------------------------------------------------------------------------

    private Record recordOf(FragmentView fragment) {
        for (Record record : records) {
            if (record.fragment == fragment) {
                return record;
            }
        }
        return null;
    }

    private void notifyChanged() {
        // Iterates over a copy, so a listener may add or remove listeners while being told.
        for (OnChangedListener listener : new ArrayList<>(listeners)) {
            listener.onChanged();
        }
    }

    private void popEntry() {
        BackStackEntry entry = backStack.remove(backStack.size() - 1);
        // Ops are undone newest first, so a later op on the same fragment is undone before an
        // earlier one.
        for (int i = entry.ops.size() - 1; i >= 0; i--) {
            Op op = entry.ops.get(i);
            switch (op.type) {
                case Op.ADD:
                    doRemove(op.fragment);
                    break;
                case Op.REMOVE:
                    // Uses the tag and parent that commit saved from the record, so the page
                    // returns where it was.
                    doAdd(op.fragment, op.tag, op.parent);
                    break;
                case Op.HIDE:
                    doShow(op.fragment);
                    break;
                case Op.SHOW:
                    doHide(op.fragment);
                    break;
                default:
                    break;
            }
        }
    }

    private void doAdd(FragmentView fragment, String tag, ViewGroup parent) {
        // A null or already-added fragment is ignored, so a fragment is never recorded twice.
        if (fragment == null || isAdded(fragment)) {
            return;
        }
        // Recorded before the hooks run, so isAdded is already true inside them.
        records.add(new Record(fragment, tag, parent));
        // Without a container, only a DialogFragmentView is shown. Any other fragment is recorded
        // but not displayed.
        if (parent == null) {
            if (fragment instanceof DialogFragmentView) {
                ((DialogFragmentView) fragment).showDialog();
            }
            return;
        }
        // The hooks run in order: view built, view attached to the container, then onViewCreated,
        // start and resume.
        fragment.performCreateView();
        // Detached from an earlier parent first, because addView throws IllegalStateException for
        // a child that already has one.
        ViewParent oldParent = fragment.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(fragment);
        }
        parent.addView(fragment, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragment.performViewCreated();
        fragment.performStartAndResume();
    }

    /** Called when a dialog closed by itself (Back, touch outside): forget it. */
    void onDialogDismissed(DialogFragmentView fragment) {
        // doRemove drops the record before closeDialog. So if closing reports a dismissal here,
        // nothing is removed twice.
        if (isAdded(fragment)) {
            remove(fragment);
        }
    }

    private void doRemove(FragmentView fragment) {
        Record record = recordOf(fragment);
        if (record == null) {
            return;
        }
        // The record goes first, so the recursive removals below and isAdded no longer see this
        // fragment.
        records.remove(record);
        // pages shown inside this one's window or view go with it
        for (int i = records.size() - 1; i >= 0; i--) {
            // A recursive doRemove may remove several records, so i can end up past the end of the
            // list.
            if (i < records.size() && records.get(i).parent != null && isInside(records.get(i).parent, fragment)) {
                doRemove(records.get(i).fragment);
            }
        }
        // A dialog shown in its own window is only closed here. It is neither destroyed nor
        // detached.
        if (record.parent == null && fragment instanceof DialogFragmentView) {
            ((DialogFragmentView) fragment).closeDialog();
            return;
        }
        // The lifecycle is torn down before the view leaves its parent.
        fragment.performDestroyView();
        ViewParent parent = fragment.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(fragment);
        }
    }

    /**
     * True when view is ancestor itself or lies below it. The walk stops at the first parent that
     * is not a View.
     */
    private static boolean isInside(View view, View ancestor) {
        while (view != null) {
            if (view == ancestor) {
                return true;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private void doHide(FragmentView fragment) {
        if (fragment == null || !isAdded(fragment)) {
            return;
        }
        // A hidden page stays recorded and stays in its container. Only its visibility and its
        // started/resumed state change.
        fragment.setVisibility(View.GONE);
        fragment.performPauseAndStop();
    }

    private void doShow(FragmentView fragment) {
        if (fragment == null || !isAdded(fragment)) {
            return;
        }
        fragment.setVisibility(View.VISIBLE);
        fragment.performStartAndResume();
    }

    private static final class Record {
        final FragmentView fragment;
        final String tag;
        final ViewGroup parent;

        Record(FragmentView fragment, String tag, ViewGroup parent) {
            this.fragment = fragment;
            this.tag = tag;
            this.parent = parent;
        }
    }

    private static final class Op {
        static final int ADD = 1;
        static final int REMOVE = 2;
        static final int HIDE = 3;
        static final int SHOW = 4;

        final int type;
        final FragmentView fragment;
        /**
         * Set by add. For REMOVE, commit fills them from the record so a pop can re-add the page.
         */
        String tag;
        ViewGroup parent;

        Op(int type, FragmentView fragment) {
            this.type = type;
            this.fragment = fragment;
        }
    }

    private static final class BackStackEntry {
        final String name;
        final List<Op> ops;

        BackStackEntry(String name, List<Op> ops) {
            this.name = name;
            this.ops = ops;
        }
    }

    /** A set of page changes applied together by {@link #commit()}. */
    public class Transaction {

        private final List<Op> ops = new ArrayList<>();
        private boolean addToBackStack;
        private String backStackName;

        Transaction() {
        }

        /** Adds the page into {@code container.findViewById(containerId)} (or container itself). */
        public Transaction add(FragmentView fragment, String tag, ViewGroup container, int containerId) {
            Op op = new Op(Op.ADD, fragment);
            op.tag = tag;
            op.parent = findContainer(container, containerId);
            ops.add(op);
            return this;
        }

        /** Shows a DialogFragmentView in its own window. */
        public Transaction add(FragmentView fragment, String tag) {
            Op op = new Op(Op.ADD, fragment);
            op.tag = tag;
            ops.add(op);
            return this;
        }

        public Transaction remove(FragmentView fragment) {
            if (fragment != null) {
                ops.add(new Op(Op.REMOVE, fragment));
            }
            return this;
        }

        public Transaction hide(FragmentView fragment) {
            if (fragment != null) {
                ops.add(new Op(Op.HIDE, fragment));
            }
            return this;
        }

        public Transaction show(FragmentView fragment) {
            if (fragment != null) {
                ops.add(new Op(Op.SHOW, fragment));
            }
            return this;
        }

        public Transaction addToBackStack(String name) {
            addToBackStack = true;
            backStackName = name;
            return this;
        }

        public void commit() {
            // Only the ops that changed something, in order. This list becomes the back-stack
            // entry.
            List<Op> applied = new ArrayList<>();
            for (Op op : ops) {
                switch (op.type) {
                    case Op.ADD:
                        // An already-added fragment is skipped, so a pop never removes a page this
                        // transaction did not add.
                        if (op.fragment != null && !isAdded(op.fragment)) {
                            doAdd(op.fragment, op.tag, op.parent);
                            applied.add(op);
                        }
                        break;
                    case Op.REMOVE:
                        Record record = recordOf(op.fragment);
                        if (record != null) {
                            // Saves the tag and parent so a pop re-adds the page under the same
                            // tag in the same container.
                            op.tag = record.tag;
                            op.parent = record.parent;
                            doRemove(op.fragment);
                            applied.add(op);
                        }
                        break;
                    case Op.HIDE:
                        // Hiding a page that is already GONE is not recorded, so a pop won't show
                        // a page this transaction didn't hide.
                        if (isAdded(op.fragment) && op.fragment.getVisibility() != View.GONE) {
                            doHide(op.fragment);
                            applied.add(op);
                        }
                        break;
                    case Op.SHOW:
                        // Counts when the page is either not visible or not resumed.
                        if (isAdded(op.fragment) && (op.fragment.getVisibility() != View.VISIBLE || !op.fragment.isResumed())) {
                            doShow(op.fragment);
                            applied.add(op);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (addToBackStack) {
                // An entry is pushed even when no op applied. Popping it undoes nothing but still
                // counts in getBackStackCount().
                backStack.add(new BackStackEntry(backStackName, applied));
            }
            notifyChanged();
        }

        private ViewGroup findContainer(ViewGroup container, int containerId) {
            if (container == null) {
                return null;
            }
            // The container itself is used when its own id matches.
            View view = container.getId() == containerId ? container : container.findViewById(containerId);
            // If no ViewGroup with that id is found, the page goes into container itself. A null
            // container gives a null parent, which is handled like the dialog form of add.
            return view instanceof ViewGroup ? (ViewGroup) view : container;
        }
    }
}
