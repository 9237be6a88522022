/*
 * Builds request objects for a stream's chat messages: posting, deleting, and paged listing. Each
 * request goes through RequestBuilders.COMMON under "/streamings/{channelId}/messages".
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.model.BaseModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingRequests {

	private static final int CHATTING_MESSAGE_COUNT = 20;

	/**
	 * The channel id goes both into the path and the streamingId parameter. A null message is sent
	 * as empty contents, and type.code supplies the string, e.g. "text".
	 */
	public static Request<ChattingMessage> postMessage(String channelId, ChattingMessage.MessageType type, String message) {
		Map<String, String> params = new HashMap<>();
		params.put("streamingId", channelId);
		params.put("type", type.code);
		params.put("contents", message == null ? "" : message);
		return RequestBuilders.COMMON.post("/streamings/" + channelId + "/messages", params, ChattingMessage.class);
	}

	public static Request<Responses.ReportResult> deleteMessage(String channelId, String messageId) {
		return RequestBuilders.COMMON.delete("/streamings/" + channelId + "/messages/" + messageId, Responses.ReportResult.class);
	}

	/**
	 * Pages of 20 messages. A null or empty lastTimeStamp omits the parameter for the first page.
	 * A later page passes the previous response's metaData.lastTimeStamp.
	 */
	public static Request<MessageListResponse> getMessages(String channelId, @Nullable String lastTimeStamp) {
		Map<String, String> params = new HashMap<>();
		params.put("count", String.valueOf(CHATTING_MESSAGE_COUNT));
		if(!TextUtils.isEmpty(lastTimeStamp)) {
			params.put("lastTimeStamp", lastTimeStamp);
		}
		return RequestBuilders.COMMON.get("/streamings/" + channelId + "/messages", params, MessageListResponse.class);
	}

	public static class MessageListResponse extends Response {
		/**
		 * Starts as an empty immutable list rather than null.
		 */
		public List<ChattingMessage> messages = Collections.emptyList();
		public MetaData metaData;

		public static class MetaData extends BaseModel{
			public String lastTimeStamp;
			public boolean last;
		}
	}
}
