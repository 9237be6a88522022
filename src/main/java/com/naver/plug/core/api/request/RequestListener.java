package com.naver.plug.core.api.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Answer of a {@link Request}, on the main thread: onSuccess or onFailure, then onFinally with the
 * response (null on failure) and the error (null on success). Override only what you need.
 */
public abstract class RequestListener<T extends Response> {

    public void onSuccess(@NonNull T response) {
    }

    public void onFailure(@NonNull PlugError error) {
    }

    /**
     * Always called last, after onSuccess or onFailure. Exactly one of the two arguments is
     * non-null.
     */
    public void onFinally(@Nullable T response, @Nullable PlugError error) {
    }
}
