/*
 * Carries one owner's profile, home details and current-month fee figures through plain getters
 * and setters, with no checks or conversion. Money amounts and house size are kept as strings,
 * while authentication status and months in arrears are ints.
 */
package com.calvemex.estate.entity;

/**
 *	业主信息
 */
public class OwerInfoEntity {

	/** 姓名 */
	private String owerName;

	/** 手机号 */
	private String owerPhone;

	/** 房间面积 */
	private String houseSize;

	/** 物业缴费，当月物业费用金额 */
	private String propertyCosts;

	/** 物业缴费，当月停车费用金额 */
	private String parkingFees;

	/** 小区的名称 */
	private String houseName;

	/** 生日 */
	private String ownerBirthday;

	/** 房间名字 */
	private String houseRoom;

	/** 认证状态 1是，2否 */
	private int isAuthenticate;

	/** 小区地址 */
	private String houseAddr;

	/** 欠费月数 */
	private int yue;

	/**
	 * Months of unpaid fees; stays 0 when never set, which reads the same as having no arrears.
	 */
	public int getYue() {
		return yue;
	}

	public void setYue(int yue) {
		this.yue = yue;
	}

	public String getOwerName() {
		return owerName;
	}

	public void setOwerName(String owerName) {
		this.owerName = owerName;
	}

	public String getOwerPhone() {
		return owerPhone;
	}

	public void setOwerPhone(String owerPhone) {
		this.owerPhone = owerPhone;
	}

	/**
	 * Area kept as text, so no unit or number format is enforced here.
	 */
	public String getHouseSize() {
		return houseSize;
	}

	public void setHouseSize(String houseSize) {
		this.houseSize = houseSize;
	}


	/**
	 * Amount kept as text; parse it before any arithmetic, and expect null when it was never set.
	 */
	public String getPropertyCosts() {
		return propertyCosts;
	}

	public void setPropertyCosts(String propertyCosts) {
		this.propertyCosts = propertyCosts;
	}

	/**
	 * Like propertyCosts, a text amount, here for this month's parking fee.
	 */
	public String getParkingFees() {
		return parkingFees;
	}

	public void setParkingFees(String parkingFees) {
		this.parkingFees = parkingFees;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getOwnerBirthday() {
		return ownerBirthday;
	}

	public void setOwnerBirthday(String ownerBirthday) {
		this.ownerBirthday = ownerBirthday;
	}

	public String getHouseRoom() {
		return houseRoom;
	}

	public void setHouseRoom(String houseRoom) {
		this.houseRoom = houseRoom;
	}

	/**
	 * 1 means authenticated and 2 means not, matching Macro.certifyMap; an int field is 0 until it
	 * is set.
	 */
	public int getIsAuthenticate() {
		return isAuthenticate;
	}

	public void setIsAuthenticate(int isAuthenticate) {
		this.isAuthenticate = isAuthenticate;
	}

	public String getHouseAddr() {
		return houseAddr;
	}

	public void setHouseAddr(String houseAddr) {
		this.houseAddr = houseAddr;
	}



}
