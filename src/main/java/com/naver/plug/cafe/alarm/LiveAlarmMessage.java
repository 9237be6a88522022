package com.naver.plug.cafe.alarm;

import android.support.annotation.Keep;

/**
 * The "a stream is live" message of the cafe's streamingPush channel; timestamp is the send time
 * in epoch milliseconds, as text.
 */
@Keep
public class LiveAlarmMessage implements Cloneable {
    public String timestamp;
    public String streamingId;
    public String nickName;
    public String title;
    public boolean isFirst;

    public static LiveAlarmMessage create(String streamingId, String nickName, String title, boolean isFirst) {
        LiveAlarmMessage message = new LiveAlarmMessage();
        // Epoch milliseconds as decimal text.
        message.timestamp = String.valueOf(System.currentTimeMillis());
        message.streamingId = streamingId;
        message.nickName = nickName;
        message.title = title;
        message.isFirst = isFirst;
        return message;
    }

    /**
     * A copy to send again: it carries the current time, so a resent alarm is fresh, and is no
     * longer the first of its stream.
     */
    @Override
    public LiveAlarmMessage clone() {
        LiveAlarmMessage copy;
        try {
            // A shallow copy: the strings are shared with the original.
            copy = (LiveAlarmMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not thrown in practice, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        copy.timestamp = String.valueOf(System.currentTimeMillis());
        // A resent copy is never the first of its stream.
        copy.isFirst = false;
        return copy;
    }
}
