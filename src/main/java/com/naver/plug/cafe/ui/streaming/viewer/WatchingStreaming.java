/*
 * Holds one live stream or VOD item for the viewer, built from either API response type or from a
 * Parcel. Both response constructors keep only the qualities with a usable URL. Live items get
 * playTimeMillis -1 and encoded false; VOD items get a null liveId and a duration converted from
 * seconds. The selected quality starts unset, so getSelectedQuality falls back to the flagged or
 * first quality until setSelectedQuality is called. writeToParcel and the Parcel constructor must
 * keep the fields in the same order.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingResponse.Authorities;
import com.naver.plug.cafe.api.streaming.StreamingResponse.Quality;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchingStreaming implements Parcelable {
    public static final Creator<WatchingStreaming> CREATOR = new Creator<WatchingStreaming>() {
        @Override
        public WatchingStreaming createFromParcel(Parcel in) {
            return new WatchingStreaming(in);
        }

        @Override
        public WatchingStreaming[] newArray(int size) {
            return new WatchingStreaming[size];
        }
    };

    public final Type type;
    public final String streamId;
    public final String streamerId;
    public final boolean own;
    /**
     * The only public field that is not final, so the title can change after construction.
     */
    public String title;
    public final String nickName;
    public final String profileImageUrl;
    public final List<StreamingResponse.Quality> qualities;
    public final String linkUrl;
    public final Authorities authority;
    public final int viewCount;
    public final int likeCount;
    public final String createDateTime;
    public final String liveId;

    public final boolean encoded;
    public final int playTimeMillis;

    // optional
    private Quality selectedQuality;

    public enum Type {
        STREAMING,
        VIDEO
    }

    public WatchingStreaming(String streamId, StreamingResponse response) {
        this.type = Type.STREAMING;

        this.streamId = streamId;
        this.streamerId = response.streamerId;
        this.own = response.own;
        this.title = response.title;
        this.nickName = response.nickName;
        this.profileImageUrl = response.streamerProfileImageUrl;
        this.qualities = filterValidQualities(response.qualities);
        this.linkUrl = response.linkUrl;
        this.authority = response.authority;
        this.viewCount = response.viewCount;
        this.likeCount = response.likeCount;
        this.createDateTime = response.createDateTime;
        this.liveId = response.liveId;

        // -1 marks a live stream, which has no fixed length.
        this.playTimeMillis = -1;
        this.encoded = false;
    }

    public WatchingStreaming(StreamingVideoResponse response) {
        this.type = Type.VIDEO;

        this.streamId = response.streamingId;
        this.streamerId = response.streamerId;
        this.own = response.own;
        this.title = response.title;
        this.nickName = response.nickName;
        this.profileImageUrl = response.streamerProfileImageUrl;
        this.qualities = filterValidQualities(response.qualities);
        this.linkUrl = response.linkUrl;
        this.authority = response.authority;
        this.viewCount = response.viewCount;
        this.likeCount = response.likeCount;
        this.createDateTime = response.createDateTime;
        this.liveId = null;

        // playTime is in seconds: 95 becomes 95 × 1000 = 95,000 ms, narrowed to int.
        this.playTimeMillis = (int) (response.playTime * TimeUnit.SECONDS.toMillis(1));
        this.encoded = response.encoded;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods.
     */
    protected WatchingStreaming(Parcel in) {
        this.type = (Type) in.readSerializable();
        this.streamId = in.readString();
        this.streamerId = in.readString();
        this.own = in.readByte() != 0;
        this.title = in.readString();
        this.nickName = in.readString();
        this.profileImageUrl = in.readString();
        this.qualities = in.createTypedArrayList(Quality.CREATOR);
        this.linkUrl = in.readString();
        this.authority = in.readParcelable(Authorities.class.getClassLoader());
        this.viewCount = in.readInt();
        this.likeCount = in.readInt();
        this.createDateTime = in.readString();
        this.liveId = in.readString();

        this.playTimeMillis = in.readInt();
        this.encoded = in.readByte() != 0;
        this.selectedQuality = in.readParcelable(Quality.class.getClassLoader());
    }

    /**
     * Keeps qualities whose URL is neither empty nor the literal text "null", and returns a new
     * list; the input list must not be null, since the loop walks it directly.
     */
    private List<Quality> filterValidQualities(List<Quality> qualities) {
        List<Quality> validQualities = new ArrayList<>();
        for (Quality quality : qualities) {
            if (!TextUtils.isEmpty(quality.url) && !TextUtils.equals(quality.url, "null")) {
                validQualities.add(quality);
            }
        }
        return validQualities;
    }

    public boolean isStreaming() {
        return type == Type.STREAMING;
    }

    public boolean isVideo() {
        return type == Type.VIDEO;
    }

    private Quality findDefaultQuality() {
        if (qualities != null && !qualities.isEmpty()) {
            for (Quality quality : qualities) {
                // The first quality flagged as default wins; if none is flagged, the first quality
                // in the list is used, and an empty list gives null.
                if (quality.defaultVideo) {
                    return quality;
                }
            }
            return qualities.get(0);
        } else {
            return null;
        }
    }

    Quality getSelectedQuality() {
        return selectedQuality != null ? selectedQuality : findDefaultQuality();
    }

    public void setSelectedQuality(Quality selectedQuality) {
        this.selectedQuality = selectedQuality;
    }

    Report getReport() {
        // Both live and VOD items build the report through the same streaming-report factory,
        // keyed by streamId.
        return Report.newStreamingReport(streamId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.type);
        dest.writeString(this.streamId);
        dest.writeString(this.streamerId);
        dest.writeByte((byte) (this.own ? 1 : 0));
        dest.writeString(this.title);
        dest.writeString(this.nickName);
        dest.writeString(this.profileImageUrl);
        dest.writeTypedList(this.qualities);
        dest.writeString(this.linkUrl);
        dest.writeParcelable(this.authority, flags);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.likeCount);
        dest.writeString(this.createDateTime);
        dest.writeString(this.liveId);

        dest.writeInt(this.playTimeMillis);
        dest.writeByte((byte) (this.encoded ? 1 : 0));
        // selectedQuality goes last, matching the final read in the Parcel constructor, so a
        // user's choice survives parceling.
        dest.writeParcelable(this.selectedQuality, flags);
    }
}
