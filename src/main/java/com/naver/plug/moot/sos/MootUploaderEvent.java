package com.naver.plug.moot.sos;

import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * Posted on the bus by the Moot post uploader as an upload goes on: the step reached, the posting
 * it is about and, on ERROR, the message to show.
 */
public class MootUploaderEvent {

    public enum BROAD_TYPE {
        START,
        PROGRESS,
        SUCCESS,
        ERROR
    }

    /**
     * Every field is final, so an event cannot change after it is posted and subscribers may share
     * it.
     */
    public final BROAD_TYPE type;
    public final PostingStepData data;
    public final String message;

    public MootUploaderEvent(BROAD_TYPE type, PostingStepData data, String message) {
        this.type = type;
        this.data = data;
        this.message = message;
    }
}
