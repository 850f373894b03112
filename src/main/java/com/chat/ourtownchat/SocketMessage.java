/*
 * Plain data holder for one chat message, with a getter and a setter per field and no logic of its
 * own.
 */
package com.chat.ourtownchat;

/**
 * 聊天消息实体（greenDAO），对应表 SOCKET_MESSAGE。
 */
public class SocketMessage {

	/**
	 * A boxed Long, so a message not yet stored can have a null id.
	 */
	private Long id;
	private String type;
	private String content;
	private String sender;
	private String receiver;
	/**
	 * Milliseconds since the epoch when built by ChatActivity, which sets it from
	 * System.currentTimeMillis().
	 */
	private long timestamp;
	/**
	 * An empty string for a one-on-one message sent from ChatActivity, and the group id for a
	 * group message.
	 */
	private String group;
	private String ownerUid;
	private String nameOfSender;
	private String faceOfSender;
	/**
	 * Holds one of the ChatMessage status constants. ChatActivity sets it to in progress before
	 * sending, then to success or fail afterwards.
	 */
	private int status;
	private String messageId;

	public SocketMessage() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getOwnerUid() {
		return ownerUid;
	}

	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}

	public String getNameOfSender() {
		return nameOfSender;
	}

	public void setNameOfSender(String nameOfSender) {
		this.nameOfSender = nameOfSender;
	}

	public String getFaceOfSender() {
		return faceOfSender;
	}

	public void setFaceOfSender(String faceOfSender) {
		this.faceOfSender = faceOfSender;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
