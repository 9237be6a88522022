package com.naver.plug.cafe.ui.article.holder;

/**
 * A row tag whose resources (images, listeners) are released when the list recycles the row.
 */
public interface RecyclableViewHolder {
    /**
     * Must leave the row ready to be bound to another item.
     */
    void recycle();
}
