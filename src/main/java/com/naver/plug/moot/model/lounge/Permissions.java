package com.naver.plug.moot.model.lounge;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * GET /moot/lounges/{loungeNo}/boards/{boardNo}/permissions: what the signed-in user may do on a
 * board.
 */
public class Permissions extends Response {

    public enum Permission {
        POST_READ,
        POST_WRITE,
        COMMENT_WRITE
    }

    public List<Permission> data;

    public boolean has(Permission permission) {
        // Null data grants nothing, so a response without a list denies every permission.
        return data != null && data.contains(permission);
    }
}
