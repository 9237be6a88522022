package com.naver.plug.core.api.request;

import com.naver.plug.core.api.Response;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Makes {@link Request}s under one path prefix of the API address, e.g.
 * {@code new RequestBuilder("/cafe").get("/menus", null, MenusResponse.class)}.
 * Params may be null; the response type may be a Class or a Gson TypeToken's type.
 */
public class RequestBuilder {

    /**
     * Prefix and path are joined as plain text, so paths must start with "/": "/moot" + "/posts/1"
     * gives "/moot/posts/1".
     */
    private final String prefix;

    public RequestBuilder(String prefix) {
        // With a null prefix, paths are used as given.
        this.prefix = prefix == null ? "" : prefix;
    }

    /**
     * T is not checked against responseType; the caller must name the type that matches T.
     */
    public <T extends Response> Request<T> get(String path, Map<String, String> params, Type responseType) {
        return new Request<>(Request.GET, prefix + path, params, responseType);
    }

    public <T extends Response> Request<T> get(String path, Type responseType) {
        return get(path, null, responseType);
    }

    public <T extends Response> Request<T> post(String path, Map<String, String> params, Type responseType) {
        return new Request<>(Request.POST, prefix + path, params, responseType);
    }

    public <T extends Response> Request<T> post(String path, Type responseType) {
        return post(path, null, responseType);
    }

    public <T extends Response> Request<T> put(String path, Map<String, String> params, Type responseType) {
        return new Request<>(Request.PUT, prefix + path, params, responseType);
    }

    public <T extends Response> Request<T> delete(String path, Map<String, String> params, Type responseType) {
        return new Request<>(Request.DELETE, prefix + path, params, responseType);
    }

    public <T extends Response> Request<T> delete(String path, Type responseType) {
        return delete(path, null, responseType);
    }
}
