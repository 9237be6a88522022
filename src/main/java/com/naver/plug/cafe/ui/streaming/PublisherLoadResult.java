package com.naver.plug.cafe.ui.streaming;

/**
 * Whether the RTMP publisher could be loaded; message tells why not (may be null).
 */
class PublisherLoadResult {
    /**
     * A success always has a null message. A failure may also have a null message.
     */
    final boolean loaded;
    final String message;

    private PublisherLoadResult(boolean loaded, String message) {
        this.loaded = loaded;
        this.message = message;
    }

    static PublisherLoadResult success() {
        return new PublisherLoadResult(true, null);
    }

    static PublisherLoadResult failure(String message) {
        return new PublisherLoadResult(false, message);
    }
}
