/*
 * Drives live-streaming chat alarms. Each public entry point does nothing unless
 * StreamingDialogHelper.isRtmpAvailable() is true. The entry points pass work to the
 * LiveAlarmManager singleton. Registering connects Kaleido. When the connection comes up, a
 * cafe-status request decides whether the manager starts its timer. isExpired compares a message
 * timestamp with a 32-second threshold and asks the manager to repost whenever staleness flips.
 */
package com.naver.plug.cafe.alarm;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.util.kaleido.KaleidoConnector;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class LiveAlarmHelper {
	/**
	 * Age limit for a message timestamp: 32 seconds, i.e. 32000 ms.
	 */
	public static int staleThresholdMs = (int)TimeUnit.SECONDS.toMillis(32);
	/**
	 * Staleness seen on the previous isExpired call. It is static, so every caller shares it, and
	 * a repost happens only on the call where it changes.
	 */
	private static boolean wasStale = false;
	/**
	 * On connect, asks for the cafe status and starts the timer only if the cafe is live.
	 * startTimer ignores the call if a timer or stream already exists.
	 */
	private static KaleidoConnector.KaleidoListener kaleidoListener = new KaleidoConnector.KaleidoListener() {
		@Override
		public void onConnected(KaleidoClient client) {
			ApiRequests.requestCafeStatus(GlinkScreenHelper.getActivity(), new RequestListener<Response>() {
				@Override
				public void onSuccess(@NonNull Response response) {
					if (response instanceof Responses.CafeStatusResponse &&  ((Responses.CafeStatusResponse) response).live) {
						LiveAlarmManager.getInstance().startTimer(client);
					}
				}
			});
		}
	};

	public LiveAlarmHelper() {
	}

	/**
	 * Only an Activity can start the Kaleido connection; a null or non-Activity context is
	 * silently ignored.
	 */
	public static void registerActivityListener(Context context) {
		if (StreamingDialogHelper.isRtmpAvailable() && context != null && context instanceof Activity) {
			KaleidoConnector.connect((Activity) context, kaleidoListener);
		}
	}

	public static void pushLiveAlarm(@Nullable LiveAlarmMessage message) {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			LiveAlarmManager.getInstance().queueLiveAlarm(message);
		}
	}

	/**
	 * Restarts the timer only when the cafe reports live. resumeTimer creates nothing unless a
	 * stream is attached and no timer is running.
	 */
	public static void refreshLiveAlarm() {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			ApiRequests.requestCafeStatus(GlinkScreenHelper.getActivity(), new RequestListener<Response>() {
				@Override
				public void onSuccess(@NonNull Response response) {
					if (response instanceof Responses.CafeStatusResponse && ((Responses.CafeStatusResponse) response).live) {
						LiveAlarmManager.getInstance().resumeTimer();
					}
				}
			});
		}
	}

	/**
	 * With detachMessage true, this also drops the Kaleido channel and leaves the event bus, so
	 * only startTimer can rebuild them.
	 */
	public static void pauseLiveAlarm(boolean detachMessage) {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			LiveAlarmManager.getInstance().pauseTimer(detachMessage);
		}
	}

	public static void unregisterListener() {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			KaleidoConnector.disconnect();
		}
	}

	/**
	 * Always fully detaches first. With reRegister, it reconnects so the onConnected path can
	 * re-check live status and start a fresh stream and timer.
	 */
	public static void stopLiveAlarm(Context context, boolean reRegister) {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			LiveAlarmManager.getInstance().pauseTimer(true);
			if (reRegister) {
				registerActivityListener(context);
			}
		}
	}

	public static boolean isAlarmStale() {
		if (StreamingDialogHelper.isRtmpAvailable()) {
			return isExpired(LiveAlarmManager.getInstance().getCurrentMessage());
		}
		return true;
	}

	/**
	 * Returns true when RTMP is off, the message or its timestamp is null, or the timestamp is not
	 * a number. For example, a timestamp 40000 ms old is over 32000, so the result is true; if
	 * wasStale was false it flips and the manager reposts.
	 */
	public static boolean isExpired(@Nullable LiveAlarmMessage message) {
		if (StreamingDialogHelper.isRtmpAvailable() && message != null && message.timestamp != null) {
			try {
				Long timestamp = Long.valueOf(message.timestamp);
				if ((System.currentTimeMillis() - timestamp > staleThresholdMs) != wasStale) {
					wasStale = !wasStale;
					LiveAlarmManager.getInstance().updateLiveAlarm();
					// for alarm update to toggle state
				}
				return System.currentTimeMillis() - timestamp > staleThresholdMs;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
