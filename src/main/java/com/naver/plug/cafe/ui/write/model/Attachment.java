package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.core.model.BaseModel;

/**
 * A file attached to an article: an image, a video or another file, at its URL. Two attachments
 * are equal when they have the same type and URL.
 */
public class Attachment extends BaseModel {

    public enum Type {
        IMAGE,
        VIDEO,
        FILE
    }

    public Type type;
    public String url;
    public String thumbnailUrl;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attachment)) {
            return false;
        }
        Attachment other = (Attachment) o;
        // thumbnailUrl is left out, so the same file with another thumbnail counts as equal.
        return type == other.type && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal attachments always hash alike.
        return 31 * (type == null ? 0 : type.hashCode()) + (url == null ? 0 : url.hashCode());
    }
}
