package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

/**
 * Answer of the streaming authorization: whether the member may stream, whether the streaming
 * terms were accepted (else agreementUrl shows them), and the defaults of a new stream.
 */
@Keep
public class AuthorizeResponse extends Response {
    public boolean authority;
    public boolean agree;
    public String agreementUrl;
    public String streamerId;
    public String nickName;
    public String title;
}
