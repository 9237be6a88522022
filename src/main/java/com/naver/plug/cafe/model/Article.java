/*
 * Holds one row of an article list, and formats its write time for display. It shows a time of day
 * for an article written today and a date otherwise.
 */
package com.naver.plug.cafe.model;

import com.naver.plug.core.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One row of an article list.
 */
public class Article extends BaseModel {

    public int articleId;
    public String subject;
    public String writerNickname;
    /** Epoch milliseconds. */
    public long writeDate;
    public int commentCount;
    public int readCount;
    public String thumbnailImage;
    public boolean movie;
    public boolean gif;

    /**
     * "HH:mm" for an article written today, "yyyy.MM.dd" otherwise.
     */
    public String getFormattedWriteDate() {
        Calendar now = Calendar.getInstance();
        Calendar written = Calendar.getInstance();
        written.setTimeInMillis(writeDate);
        // "Today" means the same calendar year and the same day of year, both in the device's
        // default time zone. Checking DAY_OF_YEAR alone would also match that day in another year.
        boolean today = now.get(Calendar.YEAR) == written.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == written.get(Calendar.DAY_OF_YEAR);
        // Locale.US keeps the digits fixed whatever the device language is.
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy.MM.dd", Locale.US).format(new Date(writeDate));
    }
}
