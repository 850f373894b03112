/*
 * Plain record of one message entry's name and explanation, both Strings kept exactly as set, null
 * included.
 */
package com.calvemex.estate.entity;

/**
 * 消息入口
 */
public class MessageInfoEntity {

	/** 名称 */
	private String msgName;

	/** 说明 */
	private String msgInfo;

	public String getMsgName() {
		return msgName;
	}

	public void setMsgName(String msgName) {
		this.msgName = msgName;
	}

	public String getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}

}
