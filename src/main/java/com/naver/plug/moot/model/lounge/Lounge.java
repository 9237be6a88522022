package com.naver.plug.moot.model.lounge;

import com.naver.plug.core.model.BaseModel;

/**
 * A Moot lounge: one channel of the community, in one language.
 */
public class Lounge extends BaseModel {
    public long loungeNo;
    /**
     * Names the language this lounge is for.
     */
    public String langCode;
    public String name;
}
