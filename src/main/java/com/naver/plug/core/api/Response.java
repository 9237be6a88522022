package com.naver.plug.core.api;

import com.naver.plug.core.model.BaseModel;

/**
 * Base of every response model: the JSON body of an API answer, read with Gson into the subclass
 * the request names.
 */
public class Response extends BaseModel {
}
