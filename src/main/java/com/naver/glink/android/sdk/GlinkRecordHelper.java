package com.naver.glink.android.sdk;

import android.util.Log;

/**
 * Records of what the user did in the community (article writes, saved screen recordings, the
 * counts of the last viewed video) for the game to read.
 */
public final class GlinkRecordHelper {

    /**
     * Stays -1 until the first write is recorded.
     */
    private static int lastWriteBoardNo = -1;
    private static int articleWriteCount;
    private static String lastRecordUri;
    private static int lastViewCount;
    private static int lastLikeCount;

    private GlinkRecordHelper() {
    }

    public static void recordArticleWrite(int boardNo, int imageCount, int videoCount) {
        lastWriteBoardNo = boardNo;
        // Counts every write since the class was loaded and is never reset.
        articleWriteCount++;
        // The image and video counts are only logged, not kept.
        Log.d("glink", "article write: board " + boardNo + ", images " + imageCount + ", videos " + videoCount);
    }

    public static void onRecordSaved(String uri) {
        lastRecordUri = uri;
    }

    public static void updateCounts(int viewCount, int likeCount) {
        // Only the latest pair is kept: each call overwrites both counts.
        lastViewCount = viewCount;
        lastLikeCount = likeCount;
    }

    public static int getLastWriteBoardNo() {
        return lastWriteBoardNo;
    }

    public static int getArticleWriteCount() {
        return articleWriteCount;
    }

    public static String getLastRecordUri() {
        return lastRecordUri;
    }

    public static int getLastViewCount() {
        return lastViewCount;
    }

    public static int getLastLikeCount() {
        return lastLikeCount;
    }
}
