/*
 * Holds the answer for one live stream as public fields. Its two nested types, Quality and
 * Authorities, also implement Parcelable, so each can be put into a Parcel (for example a Bundle
 * or Intent extra) on its own. Each one writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order. That shared order is the only thing tying
 * writing and reading together.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one live stream.
 */
@Keep
public class StreamingResponse extends Response {
    public String streamingId;
    public String streamerId;
    public boolean own;
    public String title;
    public String nickName;
    public String streamerProfileImageUrl;
    /**
     * Starts as an empty list, while authority below starts as null.
     */
    public List<Quality> qualities = new ArrayList<>();
    public String linkUrl;
    public Authorities authority;
    public int viewCount;
    public int likeCount;
    public String createDateTime;
    public String liveId;
    public int status;

    /**
     * One playable address of the stream.
     */
    @Keep
    public static class Quality implements Parcelable {
        public String name;
        public String url;
        public boolean defaultVideo;

        public Quality() {
        }

        protected Quality(Parcel in) {
            name = in.readString();
            url = in.readString();
            // A boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
            // any nonzero byte reads back as true.
            defaultVideo = in.readByte() != 0;
        }

        /**
         * Parcel looks up this static CREATOR field to rebuild a Quality; newArray serves reads of
         * typed arrays.
         */
        public static final Creator<Quality> CREATOR = new Creator<Quality>() {
            @Override
            public Quality createFromParcel(Parcel in) {
                return new Quality(in);
            }

            @Override
            public Quality[] newArray(int size) {
                return new Quality[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor: name, url, then defaultVideo. Swapping
            // the two string writes would hand the url to name on reading.
            dest.writeString(name);
            dest.writeString(url);
            dest.writeByte((byte) (defaultVideo ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 means the contents hold no file descriptors.
            return 0;
        }
    }

    /**
     * What the signed-in member may do with the stream.
     */
    @Keep
    public static class Authorities implements Parcelable {
        public boolean report;
        public boolean delete;

        public Authorities() {
        }

        protected Authorities(Parcel in) {
            // Same order as writeToParcel: the report byte first, then the delete byte.
            report = in.readByte() != 0;
            delete = in.readByte() != 0;
        }

        public static final Creator<Authorities> CREATOR = new Creator<Authorities>() {
            @Override
            public Authorities createFromParcel(Parcel in) {
                return new Authorities(in);
            }

            @Override
            public Authorities[] newArray(int size) {
                return new Authorities[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two flags are written as two bytes, report then delete; the constructor above
            // depends on this order.
            dest.writeByte((byte) (report ? 1 : 0));
            dest.writeByte((byte) (delete ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
