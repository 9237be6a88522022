package com.naver.plug.cafe.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.List;

/**
 * Reaches the open main screen for the parts outside it: the toolbar's collapse and channel
 * buttons, the pages that collapse it or ask for its dialog. The main screen is the
 * MainFragmentView shown through FragmentManagerHolder; while none is, getInstance and
 * getMainFragmentView return null and the calls below do nothing.
 */
public class MainActivityHolder {

    /**
     * The tag of the channels dialog result TabsFragmentView.onItemsDialogResult handles.
     */
    static final String CHANNELS_DIALOG_TAG = "CHANNELS_DIALOG_TAG";

    /**
     * Static, so it is kept across main screens rather than held per holder. It is written only
     * through setTextInputShowing.
     */
    private static boolean textInputShowing;

    private final MainFragmentView mainFragmentView;

    private MainActivityHolder(MainFragmentView mainFragmentView) {
        this.mainFragmentView = mainFragmentView;
    }

    public static MainActivityHolder getInstance() {
        MainFragmentView mainFragmentView = getMainFragmentView();
        // Each call wraps the main screen found at that moment. A holder kept after that screen
        // closes still points at the closed one.
        return mainFragmentView == null ? null : new MainActivityHolder(mainFragmentView);
    }

    public static MainFragmentView getMainFragmentView() {
        // The first MainFragmentView among the fragments wins. The list is scanned on every call.
        for (FragmentView fragmentView : FragmentManagerHolder.getInstance().getFragments()) {
            if (fragmentView instanceof MainFragmentView) {
                return (MainFragmentView) fragmentView;
            }
        }
        return null;
    }

    /**
     * The dialog window the main screen is shown in.
     */
    public Dialog getPlugDialog() {
        return mainFragmentView.getDialog();
    }

    public static void collapse() {
        MainFragmentView mainFragmentView = getMainFragmentView();
        if (mainFragmentView != null) {
            mainFragmentView.collapse();
        }
    }

    /**
     * Set while the text input (comment or reply box) is shown over the main screen.
     */
    public static void setTextInputShowing(boolean showing) {
        textInputShowing = showing;
    }

    /**
     * Lists the channels (the lounges, then the Korean cafe when there is one). Picking one posts
     * an ItemSelectedEvent tagged CHANNELS_DIALOG_TAG whose position indexes the lounges (the
     * Korean cafe comes right after them); the tabs view then asks to confirm and changes the
     * lounge, which reloads the tabs.
     */
    public static void changeChannel(final Context context) {
        ApiRequests.forMootChannelsRequest.execute(context, new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // The dialog positions below are the indexes in this list, so its order is the
                // order the dialog shows.
                List<Lounge> lounges = ((MootResponses.MootLoungesResponse) response).data;
                ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.newBuilder();
                for (int i = 0; i < lounges.size(); i++) {
                    addChannel(builder, lounges.get(i).langCode, i);
                }
                if (GlinkScreenHelper.getLoungeSettings().hasKoreanCafe()) {
                    // The Korean cafe takes position lounges.size(), one past the last lounge. For
                    // example, with 3 lounges at positions 0 to 2, the cafe is at 3.
                    addChannel(builder, context.getString(R.string.channel_korean_cafe), lounges.size());
                }
                builder.show(GlinkScreenHelper.getActivity());
            }
        });
    }

    /**
     * position is final, so each item's Runnable posts its own index.
     */
    private static void addChannel(ItemsDialogFragmentView.Builder builder, String name, final int position) {
        builder.addItem(name, new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new ItemsDialogFragmentView.ItemSelectedEvent(CHANNELS_DIALOG_TAG, position));
            }
        });
    }
}
