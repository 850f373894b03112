/*
 * Plain String record for one house's building, unit, floor and room, plus its house-source id,
 * filled through setters that store values unchanged.
 */
package com.calvemex.estate.entity;

/**
 * 楼栋
 */
public class FloorEntity {

	/** 栋 */
	private String floor;

	/** 单元 */
	private String unit;

	/** 层 */
	private String floorNum;

	/** 房间号 */
	private String roomNum;

	/** 房源编号 */
	private String houseTypeId;

	/**
	 * Returns the building only; the other location parts are kept as separate fields.
	 */
	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public void setHouseTypeId(String houseTypeId) {
		this.houseTypeId = houseTypeId;
	}

}
