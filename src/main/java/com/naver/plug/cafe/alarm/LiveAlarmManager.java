/*
 * Singleton that owns the live-alarm Kaleido channel, a repeating timer and the message waiting to
 * be broadcast. startTimer attaches the channel, subscribes to the event bus and schedules two
 * tasks. One resends the pending message every 30 seconds while a streamer fragment is shown. The
 * other reposts the channel's latest value on the bus every 3 minutes. pauseTimer cancels the
 * timer and can also detach the channel; bus reconnect events detach or re-attach the channel
 * without touching the timer.
 */
package com.naver.plug.cafe.alarm;

import android.support.annotation.Nullable;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.cafe.util.kaleido.KaleidoChannel;
import com.naver.plug.cafe.util.kaleido.KaleidoConnector;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

class LiveAlarmManager {
	private static final Logger logger = Logger.getLogger(LiveAlarmManager.class.getSimpleName());
	private static LiveAlarmManager instance = new LiveAlarmManager();

	static int defaultIntervalMs = (int)TimeUnit.SECONDS.toMillis(60);

	@Nullable
	private KaleidoChannel<LiveAlarmMessage> messageStream;
	@Nullable private RepeatingTimer timer;
	@Nullable private LiveAlarmMessage pendingMessage;

	private LiveAlarmManager() {
	}

	public static LiveAlarmManager getInstance() {
		if (instance == null) {
			instance = new LiveAlarmManager();
		}
		return instance;
	}

	/**
	 * Reposts the channel's latest value on the bus so subscribers refresh. It is called by the
	 * 3-minute task, by isExpired when staleness flips, and on a refreshAll delivery. It does
	 * nothing while detached or before any value arrives.
	 */
	void updateLiveAlarm() {
		if (messageStream != null) {
			LiveAlarmMessage message = messageStream.getValue();
			if (message != null) {
				// BusProvider.post receives the message object; only a NumberFormatException is
				// caught here, and any other exception propagates.
				try {
					BusProvider.post(message);
					logger.debug(" updateLiveAlarm " + message.timestamp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null while detached, and also null before the channel has delivered a value.
	 */
	@Nullable LiveAlarmMessage getCurrentMessage() {
		return messageStream == null ? null : messageStream.getValue();
	}

	void startTimer(KaleidoClient client) {
		// Works only from a fully stopped state. If the stream is still attached after
		// pauseTimer(false), this is a no-op and resumeTimer is the restart path.
		if (timer == null && messageStream == null) {
			attachMessage(client);
			BusProvider.register(this);

			resumeTimer();
			logger.debug("startTimer");
		}
	}

	void stopTimer(boolean detachStream) {
		if (timer != null) {
			// Only the timer is paused here; the stream is detached and the bus left once, below,
			// when detachStream asks for it.
			pauseTimer(false);
			if (detachStream) {
				detachMessage();
				BusProvider.unregister(this);
			}
			logger.debug("stopTimer");
		}
	}

	/**
	 * Needs an attached stream; builds a new RepeatingTimer each time, which is why pauseTimer
	 * nulls the field.
	 */
	void resumeTimer() {
		if (messageStream != null && timer == null) {
			logger.debug("resumeTimer");

			timer = new RepeatingTimer();
			// 30-second task: rebroadcasts the pending message, if any.
			timer.schedule(TimeUnit.SECONDS.toMillis(30), new Runnable() {
				@Override
				public void run() {
					sendLiveAlarm();
				}
			});
			// 3-minute task: reposts the latest received value on the bus.
			timer.schedule(TimeUnit.MINUTES.toMillis(3), new Runnable() {
				@Override
				public void run() {
					updateLiveAlarm();
				}
			});
		}
	}

	/**
	 * Cancelling and clearing the timer lets a later resumeTimer schedule a new one. Bus
	 * unregistration happens only when there was a stream to detach, which matches the register
	 * done in startTimer.
	 */
	void pauseTimer(boolean detachMessage) {
		if (timer != null) {
			logger.debug("pauseTimer");
			timer.cancel();
			timer = null;
		}
		if (detachMessage && messageStream != null) {
			detachMessage();
			BusProvider.unregister(this);
		}
	}

	void attachMessage(KaleidoClient client) {
		if (messageStream == null) {
			logger.debug("attach message");
			messageStream = createMessageStream(client);
			messageStream.attach();
		}
	}

	void detachMessage() {
		if (messageStream != null) {
			logger.debug("detach message");
			messageStream.detach();
			messageStream = null;
		}
	}

	private KaleidoChannel<LiveAlarmMessage> createMessageStream(KaleidoClient client) {
		// Channel keyed per cafe and mode, typed to LiveAlarmMessage.
		return new KaleidoChannel<LiveAlarmMessage>(client, buildStreamKey("streamingPush"), LiveAlarmMessage.class) {
			@Override
			public void onAttached() {

			}

			@Override
			public void onReceiveData(@Nullable LiveAlarmMessage newValue, boolean refreshAll) {
				if (newValue != null) {
					// Only a full refresh triggers a bus repost; incremental values are just
					// logged.
					if (newValue != null && refreshAll) {
						updateLiveAlarm();
					}
					logger.debug("LiveAlarm onReceiveData message" + newValue.timestamp + " " + newValue.nickName + " " + newValue.isFirst + " " + newValue.title);
				}
			}
		};
	}

	// Key has the form "<glink|plug>:<type>:<id>"
	private String buildStreamKey(String type) {
		// For example, in glink mode with cafe id 123 this gives "glink:streamingPush:123";
		// otherwise the plug cafe id is used.
		return (GlinkScreenHelper.isGlink() ? "glink:" : "plug:") + type + ":" + (GlinkScreenHelper.isGlink() ? GlinkScreenHelper.getCafeInfo().glinkCafe.id : GlinkScreenHelper.getCafeInfo().plugCafe.id);
	}

	/**
	 * A missing pending message or streamer fragment clears pendingMessage, so later ticks send
	 * nothing until queueLiveAlarm is called again. Otherwise a clone is sent on every tick,
	 * leaving the queued object unchanged.
	 */
	private void sendLiveAlarm() {
		if (messageStream != null) {
			if (pendingMessage == null || !StreamingDialogHelper.hasStreamerFragment(GlinkScreenHelper.getActivity())) {
				pendingMessage = null;
			} else {
				if (pendingMessage != null) {
					LiveAlarmMessage message = pendingMessage.clone();
					logger.debug("sendLiveAlarm");
					if (messageStream != null) {
						messageStream.send(message);
					}
				}
			}
		}
	}

	/**
	 * Replaces any earlier pending message and tries to send at once; passing null stops further
	 * resends.
	 */
	public void queueLiveAlarm(@Nullable LiveAlarmMessage message) {
		pendingMessage = message;
		sendLiveAlarm();
	}

	@Subscribe
	public void onReconnectKaleido(KaleidoConnector.ReconnectEvent event) {
		if (event != null) {
			logger.debug("reconnectKaleido " + event.disconnected);
			if (event.disconnected) {
				LiveAlarmManager.getInstance().detachMessage();
			} else {
				LiveAlarmManager.getInstance().attachMessage(event.client);
			}
		}
	}
}
