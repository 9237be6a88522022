package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.BaseModel;

import java.util.List;

/**
 * The cafe API's answers, read with Gson (field names as the JSON has them).
 */
public class Responses {

    /**
     * GET /cafes/{cafeId}/status (and /lounges/{loungeNo}/status): the cafe's state for the
     * signed-in member.
     */
    public static class CafeStatusResponse extends Response {
        /** A live streaming is on air. */
        public boolean live;
        public int eventMenuId;
        public int noticeMenuId;
        /** Epoch milliseconds of the last change of the event and notice menus. */
        public long eventUpdateTimestamp;
        public long noticeUpdateTimestamp;
        /** The cafe hides its member, visit and article counts. */
        public boolean countHidden;

        public boolean isCountHidden() {
            return countHidden;
        }
    }

    /** Answer of the calls that only succeed or fail (report, delete, update...). */
    public static class ReportResult extends Response {
        /**
         * One answer type for many calls: article create, modify, delete and report, the
         * streaming-available check, and the streaming agree, report, title and end calls.
         */
        public boolean success;
    }

    /** GET /cafes/{cafeId}/info: what the cafe information page shows. */
    public static class CafeInfo extends Response {
        public String cafeName;
        public String cafeUrl;
        public String desc;
        public String iconImageUrl;
        public String topCoverImageUrl;
        public int memberCount;
        public int todayVisitCount;
        public int articleCount;
        /**
         * Gson leaves this null when the JSON has no managers field, so it can be null as well as
         * empty.
         */
        public List<Manager> managers;

        /**
         * Only the nickname is read; any other fields in the JSON are dropped.
         */
        public static class Manager extends BaseModel {
            public String nickname;
        }
    }

    /** GET /cafes/{cafeId}/articles?menuId=&page=&perPage=: one page of a menu's articles. */
    public static class MenuHeaderResponse extends Response {
        /**
         * The menu the page belongs to. The profile article lists use this same answer type.
         */
        public Menu menu;
        public List<Article> articles;
        /**
         * Whether another page can be asked for; the page size is
         * ArticleRequests.ARTICLES_PER_PAGE.
         */
        public boolean hasNext;
    }

    /** GET /cafes/{cafeId}/menus: the cafe's menus and the names of the two media menus. */
    public static class MenuResponse extends Response {
        public List<Menu> menus;
        /**
         * Gson leaves this null when the JSON has no metadata field.
         */
        public Metadata metadata;

        public static class Metadata extends BaseModel {
            public String allPhotos;
            public String allVideos;
        }
    }
}
