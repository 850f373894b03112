/*
 * String-only record of one fee payment: address, amount due and amount paid, paid date, billing
 * period and a status code. Values are stored and returned unchanged; no amount is parsed, and no
 * status is checked against the listed codes.
 */
package com.calvemex.estate.entity;

/**
 * 缴费记录
 */
public class WYFeeEntity {

	/** 缴费编号（业主详情里存房屋面积） */
	private String costId;

	/** 业主姓名（业主详情里存费用类型名） */
	private String ownerName;

	/** 住址 */
	private String ownerAddr;

	/** 金额 */
	private String cost;

	/** 缴费日期 */
	private String time;

	/** 缴费状态 1未缴费 2支付宝已缴 3已缴费 4微信已缴 */
	private String activityFlag;

	/** 应缴费 */
	private String shouldAmount;

	/** 实缴费 */
	private String actualAmount;

	/** 开始时间 */
	private String startTime;

	/** 结束时间 */
	private String endTime;

	public String getCostId() {
		return costId;
	}

	public void setCostId(String costId) {
		this.costId = costId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerAddr() {
		return ownerAddr;
	}

	public void setOwnerAddr(String ownerAddr) {
		this.ownerAddr = ownerAddr;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Compare the text instead of parsing it, for example "3".equals(getActivityFlag()). Codes 2,
	 * 3 and 4 all mean paid and differ only by channel.
	 */
	public String getActivityFlag() {
		return activityFlag;
	}

	public void setActivityFlag(String activityFlag) {
		this.activityFlag = activityFlag;
	}

	/**
	 * Due and paid amounts are separate fields, so any balance has to be derived by the caller;
	 * for example, due "100" minus paid "60" leaves 40.
	 */
	public String getShouldAmount() {
		return shouldAmount;
	}

	public void setShouldAmount(String shouldAmount) {
		this.shouldAmount = shouldAmount;
	}

	public String getActualAmount() {
		return actualAmount;
	}

	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
