/*
 * Starts a live stream from an Android context and manages the dialog fragments around it.
 * startStreaming runs a chain of checks: the device API level, the publisher and Kaleido classes,
 * the native RTMP library, login, and then a server authorization. Depending on the authorization
 * answer it shows a toast, an agreement fragment or the settings dialog. Each show method first
 * looks up its fixed fragment tag so a second call does nothing while that fragment exists.
 * removeStreamingFragments tears all of them down together. Every path that counts as a cancel
 * goes through handleLoginCancel, which logs out only when logoutOnCancel is set.
 */
package com.naver.plug.cafe.ui.streaming;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.camera.SelfCameraFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerAgreeFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerChattingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettingsFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerUploadFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerWidgetFragment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

public class StreamingDialogHelper {
    /**
     * True on Lollipop (API 21) and above; loadPublisher needs this before it loads the native
     * library.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true only if both classes resolve. showStreamingSettings and showStreamerWidget also
     * call it as a guard, so they can be reached without startStreaming.
     */
    public static boolean isRtmpAvailable() {
        // Not available when the build phase is dev.
        if ("real".equals("dev")) {
            return false;
        }

        // Streaming needs the optional publisher and Kaleido libraries on the classpath.
        try {
            // Touching each class literal makes the VM resolve the class, and this raises
            // NoClassDefFoundError when the library is absent; the catch below turns that into
            // false.
            RTMPPublisher.class.getClass();
            KaleidoManager.class.getClass();

            return true;
        } catch (NoClassDefFoundError | Exception ignored) {
        }

        return false;
    }

    /**
     * Folds the API-level check, the class check and the native library load into one result whose
     * message the caller can toast. Loading a library that the same class loader has already
     * loaded does nothing, so repeated startStreaming calls are harmless here.
     */
    private static PublisherLoadResult loadPublisher() {
        if (isSdkSupported() && isRtmpAvailable()) {
            try {
                System.loadLibrary("rtmp-publisher-lib");
            } catch (UnsatisfiedLinkError e) {
                return PublisherLoadResult.failure(GlinkScreenHelper.getString(R.string.not_supported_rtmp_abi));
            }

            return PublisherLoadResult.success();
        }

        // An unsupported SDK or missing libraries get the same not-supported message.
        return PublisherLoadResult.failure(GlinkScreenHelper.getString(R.string.not_supported_rtmp_abi));
    }

    /**
     * Entry point for streaming. Each failed step stops the chain, and later steps never run
     * without the earlier ones. logoutOnCancel is passed through every step so that any cancel or
     * failure along the way can log the user out.
     */
    public static void startStreaming(final Context context, final boolean logoutOnCancel) {
        final PublisherLoadResult result = loadPublisher();
        if (!result.loaded) {
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
            return;
        }

        // When the user is not logged in, the prompt's callback calls startStreaming again after a
        // successful login, so the publisher load and the login check both run a second time.
        if (!LoginHelper.getInstance().isLogin(context)) {
            LoginHelper.getInstance().builder(context, StreamingLoginCallback.create(context, logoutOnCancel))
                    .setMessage(context.getResources().getString(R.string.require_login_message), new AlertDialogFragmentView.AlertDialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the negative button is treated as a cancel; other buttons are
                            // left to the login builder.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                handleLoginCancel(logoutOnCancel);
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleLoginCancel(logoutOnCancel);
                        }
                    }).show();
            return;
        }

        // The listener casts the response to AuthorizeResponse, so this request must produce that
        // type.
        StreamingApi.authorize().showProgress(true).execute(context, new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                handleResponse((AuthorizeResponse) response);
            }

            public void handleResponse(@NonNull final AuthorizeResponse response) {
                // Authority is checked before agreement: a user without authority gets only a
                // toast, even if they have not agreed.
                if (!response.authority) {
                    Toast.makeText(context, R.string.no_permissions_live, Toast.LENGTH_LONG).show();
                } else if (!response.agree) {
                    showAgreeDialog(context, response.agreementUrl, logoutOnCancel);
                } else {
                    StreamerSettings settings = new StreamerSettings(response);
                    showStreamingSettings(context, settings, logoutOnCancel);
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                // A failed authorization is handled like a cancelled login, so it logs out when
                // logoutOnCancel is set.
                handleLoginCancel(logoutOnCancel);
            }
        });
    }

    /**
     * Adds the agreement fragment by tag without a container. It does nothing for a non-Activity
     * context or when the fragment is already present.
     */
    private static void showAgreeDialog(final Context context, final String url, final boolean logoutOnCancel) {
        final FragmentManager manager = fragmentManagerOf(context);
        if (manager == null || manager.findFragmentByTag("streamer-agree-fragment") != null) {
            return;
        }

        final StreamerAgreeFragment agreeFragment = StreamerAgreeFragment.newInstance(url, logoutOnCancel);
        manager.beginTransaction().add(agreeFragment, "streamer-agree-fragment").commit();
    }

    /**
     * A null settings object, a non-Activity context or a settings dialog that is already showing
     * all make this return without doing anything.
     */
    public static void showStreamingSettings(final Context context, final StreamerSettings settings, final boolean logoutOnCancel) {
        if (!isRtmpAvailable()) {
            return;
        }

        final FragmentManager manager = fragmentManagerOf(context);
        if (manager == null || settings == null || manager.findFragmentByTag("streaming-setting-fragment") != null) {
            return;
        }

        StreamerSettingsFragment fragment = StreamerSettingsFragment.newInstance(settings, logoutOnCancel);
        fragment.show(manager, "streaming-setting-fragment");
    }

    /**
     * The manager must not be null, and any fragment under this tag must be a
     * StreamerSettingsFragment for the cast to work.
     */
    public static void dismissStreamingSettings(final FragmentManager manager) {
        final StreamerSettingsFragment settingsFragment = (StreamerSettingsFragment) manager.findFragmentByTag("streaming-setting-fragment");
        if (settingsFragment != null) {
            settingsFragment.dismiss();
        }
    }

    /**
     * The manager must not be null, and the widget is shown only when the RTMP classes are
     * present.
     */
    public static void showStreamerWidget(FragmentManager manager, String adImageUrl) {
        if (!isRtmpAvailable()) {
            return;
        }

        if (manager.findFragmentByTag("streamer-widget-fragment") != null) {
            return;
        }

        StreamerWidgetFragment fragment = StreamerWidgetFragment.newInstance(adImageUrl);
        fragment.show(manager, "streamer-widget-fragment");
    }

    private static void dismissStreamerWidget(final FragmentManager manager) {
        StreamerWidgetFragment widgetFragment = (StreamerWidgetFragment) manager.findFragmentByTag("streamer-widget-fragment");
        if (widgetFragment != null) {
            widgetFragment.dismiss();
        }
    }

    /**
     * Unlike the settings and widget dialogs, this one does not check RTMP availability.
     */
    public static void showSelfCamera(final FragmentManager manager) {
        if (manager.findFragmentByTag("self-camera-fragment") != null) {
            return;
        }

        final SelfCameraFragment fragment = SelfCameraFragment.newInstance();
        fragment.show(manager, "self-camera-fragment");
    }

    public static void dismissSelfCamera(final FragmentManager manager) {
        SelfCameraFragment selfCamera = (SelfCameraFragment) manager.findFragmentByTag("self-camera-fragment");
        if (selfCamera != null) {
            selfCamera.dismiss();
        }
    }

    /**
     * Does nothing for a non-Activity context or when an upload dialog is already showing.
     */
    public static void showStreamingUpload(Context context, StreamerSettings settings) {
        FragmentManager manager = fragmentManagerOf(context);
        if (manager == null || manager.findFragmentByTag("streaming-upload-fragment") != null) {
            return;
        }

        StreamerUploadFragment fragment = StreamerUploadFragment.newInstance(settings);
        fragment.show(manager, "streaming-upload-fragment");
    }

    public static void showStreamingChatting(final FragmentManager manager, String streamerId) {
        if (manager.findFragmentByTag("streaming-chatting-fragment") != null) {
            return;
        }

        StreamerChattingFragment fragment = StreamerChattingFragment.newInstance(streamerId);
        fragment.show(manager, "streaming-chatting-fragment");
    }

    private static void dismissStreamingChatting(final FragmentManager manager) {
        StreamerChattingFragment chattingFragment = (StreamerChattingFragment) manager.findFragmentByTag("streaming-chatting-fragment");
        if (chattingFragment != null) {
            chattingFragment.dismiss();
        }
    }

    /**
     * Returns false for a non-Activity context, because fragmentManagerOf then gives null and
     * findStreamerFragment accepts null.
     */
    public static boolean hasStreamerFragment(Context context) {
        FragmentManager manager = fragmentManagerOf(context);
        StreamerFragment fragment = findStreamerFragment(manager);
        return fragment != null;
    }

    public static StreamerFragment findStreamerFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (StreamerFragment) fragmentManager.findFragmentByTag("streamer-fragment");

    }

    public static StreamerSettings getStreamerSettings(FragmentManager fragmentManager) {
        StreamerFragment fragment = findStreamerFragment(fragmentManager);
        return fragment != null ? fragment.getSettings() : null;
    }

    /**
     * The manager must not be null here. The new fragment is returned right away even though its
     * add transaction is committed and not yet executed.
     */
    public static StreamerFragment getOrCreateStreamerFragment(FragmentManager fragmentManager) {
        StreamerFragment fragment = findStreamerFragment(fragmentManager);
        if (fragment == null) {
            fragment = StreamerFragment.newInstance();
            fragmentManager.beginTransaction().add(fragment, "streamer-fragment").commit();
        }

        return fragment;
    }

    /**
     * Removes the StreamerFragment with a transaction, because it was added without a container,
     * and dismisses the four dialogs by tag. Each step is a no-op when its fragment is absent.
     */
    public static void removeStreamingFragments(FragmentManager manager) {
        StreamerFragment fragment = findStreamerFragment(manager);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }
        dismissSelfCamera(manager);
        dismissStreamingChatting(manager);
        dismissStreamerWidget(manager);
        dismissStreamingSettings(manager);
    }

    /**
     * Only an Activity has a fragment manager here. Callers treat null as "do nothing".
     */
    public static FragmentManager fragmentManagerOf(Context context) {
        return context instanceof Activity ? ((Activity) context).getFragmentManager() : null;
    }

    /**
     * Logs out the current activity, not the context passed to startStreaming.
     */
    public static void handleLoginCancel(final boolean logoutOnCancel) {
        if (logoutOnCancel) {
            GlinkScreenHelper.logout(GlinkScreenHelper.getCurrentActivity());
        }
    }
}
