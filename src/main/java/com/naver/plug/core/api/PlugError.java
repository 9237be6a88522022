package com.naver.plug.core.api;

import android.text.TextUtils;

/**
 * A failed request: an HTTP error answer (its JSON body {"errorCode": .., "errorMessage": ..}),
 * an unreadable body or a network failure.
 */
public class PlugError {

    /** HTTP status of the answer, or 0 when no answer came. */
    public int statusCode;
    /**
     * The server's errorCode, the status as text (e.g. "404"), or a local code: NO_NETWORK,
     * NETWORK, NO_API, EMPTY.
     */
    public String errorCode;
    public String errorMessage;

    public PlugError() {
    }

    public PlugError(int statusCode, String errorCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * False for both null and "".
     */
    public boolean hasErrorMessage() {
        return !TextUtils.isEmpty(errorMessage);
    }

    @Override
    public String toString() {
        return "PlugError{" + statusCode + ", " + errorCode + ", " + errorMessage + "}";
    }
}
