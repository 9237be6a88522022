package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Report reasons for a stream (reportTypes) and for a chat message (messageReportTypes);
 * maskedUserId is the reported chat writer's masked id.
 */
@Keep
public class StreamingReportTypesResponse extends Response {
    public String maskedUserId;
    /**
     * Both lists start empty, so an answer without one reads as having no reasons of that kind.
     */
    public List<ReportType> reportTypes = new ArrayList<>();
    public List<ReportType> messageReportTypes = new ArrayList<>();

    @Keep
    public static class ReportType {
        public String code;
        public String text;
        /** True when the type takes a written reason. */
        public boolean reason;
    }
}
