/*
 * Each statistic becomes one text entry, "EnumClass.NAME" followed by any extra values separated
 * by spaces, which is appended to a single process-wide list and written to the debug log under
 * the tag "glink.stat". Every public sender funnels into record and differs only in how many
 * values it passes, so a new sender needs nothing but another call to record.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage statistics of the screens (clicks, scene entries, events). Kept in memory and logged;
 * getRecorded() lets tests read them. The several method names are the callers' own.
 */
public final class ClickStatistics {

    /**
     * Synchronized so that senders on different threads can add entries at the same time; nothing
     * here ever removes an entry, so the list grows for the life of the process.
     */
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());

    private ClickStatistics() {
    }

    public static List<String> getRecorded() {
        // Returns a snapshot copy, so a caller can iterate over it without holding the list's lock
        // and cannot change the recorded entries.
        return new ArrayList<>(RECORDED);
    }

    private static void record(Enum<?> event, Object... values) {
        // getDeclaringClass names the enum type even for a constant with its own body. For
        // example, sendClick(Click.NAME, 7, "en") records "Click.NAME 7 en", and a null value
        // appends as "null".
        StringBuilder text = new StringBuilder(event.getDeclaringClass().getSimpleName()).append('.').append(event.name());
        for (Object value : values) {
            text.append(' ').append(value);
        }
        RECORDED.add(text.toString());
        Log.d("glink.stat", text.toString());
    }

    public static void send(Enum<?> event) {
        record(event);
    }

    public static void sendClick(Enum<?> event, int id, String lang) {
        record(event, id, lang);
    }

    public static void sendClickEvent(Enum<?> event, Object id) {
        record(event, id);
    }

    public static void sendEvent(Enum<?> event) {
        record(event);
    }

    public static void sendSceneEnter(Enum<?> event, Object id) {
        record(event, id);
    }

    public static void log(Enum<?> event) {
        record(event);
    }

    public static void logScene(Enum<?> event) {
        record(event);
    }

    public static void logWithId(Enum<?> event, Object id) {
        record(event, id);
    }

    public static void trackClick(Enum<?> event) {
        record(event);
    }

    public static void trackSceneEnter(Enum<?> event) {
        record(event);
    }
}
