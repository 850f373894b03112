/*
 * Serializable record for one owner complaint: who filed it, its text and time, and the address
 * both as one string and split into phase, building, unit, floor and room. It also holds paths to
 * a voice recording, pictures and an avatar. Every field is a String that is stored and returned
 * unchanged, with no checks, so null or empty values pass straight through.
 */
package com.calvemex.estate.entity;

import java.io.Serializable;

/**
 * 业主投诉
 */
public class ComplaintsInfoEntity implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding a field does not by itself make earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 投诉编号 */
	private String complaintId;

	/** 投诉人 */
	private String complainant;

	/** 投诉内容 */
	private String complainantInfo;

	/** 投诉时间 */
	private String complainantTime;

	/** 详细地址 */
	private String complainantAddr;

	/** 期 */
	private String phase;

	/** 栋 */
	private String floor;

	/** 单元 */
	private String unit;

	/** 层 */
	private String floorNum;

	/** 房间号 */
	private String roomNum;

	/** 录音路径 */
	private String recordMsg;

	/** 图片路径，JSON数组 */
	private String picPath;

	/** 头像路径 */
	private String userHead;

	public void setComplaintId(String complaintId) {
		this.complaintId = complaintId;
	}

	public String getComplainant() {
		return complainant;
	}

	public void setComplainant(String complainant) {
		this.complainant = complainant;
	}

	public String getComplainantInfo() {
		return complainantInfo;
	}

	public void setComplainantInfo(String complainantInfo) {
		this.complainantInfo = complainantInfo;
	}

	public String getComplainantTime() {
		return complainantTime;
	}

	public void setComplainantTime(String complainantTime) {
		this.complainantTime = complainantTime;
	}

	public String getComplainantAddr() {
		return complainantAddr;
	}

	public void setComplainantAddr(String complainantAddr) {
		this.complainantAddr = complainantAddr;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public String getRecordMsg() {
		return recordMsg;
	}

	public void setRecordMsg(String recordMsg) {
		this.recordMsg = recordMsg;
	}

	/**
	 * Returns the raw JSON array text, not a list; it has to be parsed, for example with org.json
	 * JSONArray, before single paths can be used.
	 */
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

}
