/*
 * Chat message returned by the streaming API, also passable between Android components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two must change together. getType turns the raw type string into a MessageType.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.naver.plug.core.api.Response;

@Keep
public class ChattingMessage extends Response implements Parcelable {
	public String profileImageUrl;
	private String streamingMessageType;
	public String nickName;
	public String streamingMessageId;
	public boolean own;
	public String userId;
	public String contents;
	public boolean deleted;

	public ChattingMessage() {}

	protected ChattingMessage(Parcel in) {
		profileImageUrl = in.readString();
		streamingMessageType = in.readString();
		nickName = in.readString();
		streamingMessageId = in.readString();
		// A boolean travels as one byte: 1 for true, 0 for false.
		own = in.readByte() != 0;
		userId = in.readString();
		contents = in.readString();
	}

	public static final Creator<ChattingMessage> CREATOR = new Creator<ChattingMessage>() {
		@Override
		public ChattingMessage createFromParcel(Parcel in) {
			return new ChattingMessage(in);
		}

		@Override
		public ChattingMessage[] newArray(int size) {
			return new ChattingMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(profileImageUrl);
		dest.writeString(streamingMessageType);
		dest.writeString(nickName);
		dest.writeString(streamingMessageId);
		dest.writeByte((byte)(own ? 1 : 0));
		dest.writeString(userId);
		dest.writeString(contents);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field-by-field copy that skips parceling; the strings are shared, not duplicated.
	 */
	public ChattingMessage copy() {
		ChattingMessage copy = new ChattingMessage();
		copy.profileImageUrl = profileImageUrl;
		copy.streamingMessageType = streamingMessageType;
		copy.nickName = nickName;
		copy.streamingMessageId = streamingMessageId;
		copy.own = own;
		copy.userId = userId;
		copy.contents = contents;
		return copy;
	}

	public MessageType getType() {
		return MessageType.from(streamingMessageType);
	}

	@Keep
	public enum MessageType {
		UNKNOWN("unknown"),
		TEXT("text"),
		REACTION("reaction"),
		;
		public final String code;

		MessageType(String code) {
			this.code = code;
		}

		/**
		 * Matches by exact code string; a null, unlisted or differently-cased code such as "Text"
		 * gives UNKNOWN.
		 */
		@NonNull
		public static MessageType from(String code) {
			for (MessageType type : values()) {
				if (type.code.equals(code)) return type;
			}

			return UNKNOWN;
		}
	}
}
