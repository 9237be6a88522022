package com.naver.plug.cafe.ui.streaming.chatting.event;

/**
 * Posted on the bus by the chat: likes (reaction messages) that arrived, for the like animation.
 */
public class ChatEvent {
    public final boolean isLike;
    /**
     * How many likes this event carries, for the like animation.
     */
    public final int likeCount;

    public ChatEvent(boolean isLike, int likeCount) {
        this.isLike = isLike;
        this.likeCount = likeCount;
    }
}
