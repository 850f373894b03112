/*
 * Plain chat message holder, not backed by JSON, with numeric codes for send status, chat kind and
 * content kind, plus string tags for socket payloads.
 */
package com.chat.ourtownchat.module;

public class ChatMessage {

	/**
	 * Each code is its predecessor plus one: status CREATE 1, FAIL 2, INPROGRESS 3, SUCCESS 4;
	 * chat Group 1, Friend 2; content TXT 1, IMAGE 2, VOICE 3.
	 */
	public static final int ChatMessage_Status_CREATE = 1;
	public static final int ChatMessage_Status_FAIL = ChatMessage_Status_CREATE + 1;
	public static final int ChatMessage_Status_INPROGRESS = ChatMessage_Status_FAIL + 1;
	public static final int ChatMessage_Status_SUCCESS = ChatMessage_Status_INPROGRESS + 1;
	public static final int ChatType_Group = 1;
	public static final int ChatType_Friend = ChatType_Group + 1;
	public static final String SocketMessage_Type_MESSAGE="message";
	public static final String SocketMessage_Type_IMAGE="image";
	public static final String SocketMessage_Type_VOICE="voice";
	public static final int ChatMessage_Type_TXT = 1;
	public static final int ChatMessage_Type_IMAGE = ChatMessage_Type_TXT + 1;
	public static final int ChatMessage_Type_VOICE = ChatMessage_Type_IMAGE + 1;
	public String name;
	public String message;
	public String image;
	public String voice;
	public String MsgId;
	public String MsgTime;
	public int chatType;
	public int messageType;
	public Direct direct;
	public int status;
	public int progress;
	public boolean isAcked;
	/**
	 * The constructor keeps no code, so the constants differ only by identity and ordinal, RECEIVE
	 * 0 and SEND 1.
	 */
	public static enum Direct {
        RECEIVE(1), SEND(2);

        Direct(int code) {
        }
    }
}
