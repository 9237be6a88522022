package com.naver.plug.cafe.ui.profile;

/**
 * The cafe-join prompt of the profile; its outcome is announced on the bus.
 */
public class CafeJoinView {

    public static class JoinEvent {
        /**
         * True when the member joined the cafe.
         */
        public final boolean joined;

        public JoinEvent(boolean joined) {
            this.joined = joined;
        }
    }
}
