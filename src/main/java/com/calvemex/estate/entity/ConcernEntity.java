/*
 * Plain String record for one owner listed for care this month: name, address parts, birthday and
 * avatar path. ConcernAdapter builds the shown address from the five address parts, skipping null
 * or empty ones.
 */
package com.calvemex.estate.entity;

/**
 * 爱心关怀：当月生日的业主
 */
public class ConcernEntity {

	/** 姓名 */
	private String name;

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

	/** 生日 */
	private String birthday;

	/** 头像路径 */
	private String picture;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * Shown as sent after a "生日：" label, with no date parsing or formatting.
	 */
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Holds only the path; ConcernAdapter prefixes DConfig.F_PHOTO_URL to form the image address.
	 */
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
