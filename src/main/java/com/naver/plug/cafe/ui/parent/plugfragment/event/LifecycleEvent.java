package com.naver.plug.cafe.ui.parent.plugfragment.event;

/**
 * Bus events of the host's lifecycle: posted when the host activity resumes or pauses.
 */
public final class LifecycleEvent {

    /**
     * Only groups the event classes; it is never instantiated.
     */
    private LifecycleEvent() {
    }

    public static class Resume {
    }

    public static class Pause {
    }
}
