package com.naver.plug.core.model;

import com.google.gson.Gson;

/**
 * Base of the plain data models read from the web API with Gson.
 */
public class BaseModel {

    private static final Gson GSON = new Gson();

    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        // Runtime class name plus the JSON of its fields, e.g. Board{"boardNo":1}. Null fields are
        // left out.
        return getClass().getSimpleName() + toJson();
    }
}
