package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.write.model.Attachment;

import java.util.List;

/**
 * An article's attachments, in the order the article shows them.
 */
public class ArticleItem {

    /**
     * The list passed in is kept as is, not copied, so later changes to it show here too.
     */
    private final List<Attachment> attachments;

    public ArticleItem(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
