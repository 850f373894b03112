/*
 * Builds a SocketMessage from a pushed JSON message, either from raw text or from a parsed
 * JSONObject. Absent keys become defaults instead of errors.
 */
package com.chat.ourtownchat.util;

import com.chat.ourtownchat.SocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器推送的消息 JSON 转成 SocketMessage，键名与 SocketMessage 的字段同名。
 */
public class SocketMessageUtil {

	public static SocketMessage createSocketMessage(String json) throws JSONException {
		// The only failure point is parsing: malformed text throws JSONException before any field
		// is read.
		return createSocketMessage(new JSONObject(json));
	}

	/**
	 * 缺少的文本键取空串，单聊消息的 group 因此为 ""，与 DbService 的查询条件一致。
	 */
	public static SocketMessage createSocketMessage(JSONObject json) {
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setType(json.optString("type", ""));
		socketMessage.setContent(json.optString("content", ""));
		socketMessage.setSender(json.optString("sender", ""));
		socketMessage.setReceiver(json.optString("receiver", ""));
		// A missing or non-numeric timestamp becomes 0 through optLong.
		socketMessage.setTimestamp(json.optLong("timestamp"));
		socketMessage.setGroup(json.optString("group", ""));
		socketMessage.setNameOfSender(json.optString("nameOfSender", ""));
		socketMessage.setFaceOfSender(json.optString("faceOfSender", ""));
		socketMessage.setMessageId(json.optString("messageId", ""));
		// ownerUid and status are not set here and keep whatever values a new SocketMessage starts
		// with.
		return socketMessage;
	}
}
