/*
 * One String-only record reused for three kinds of row: an order, an order type with counts per
 * assignment status, and a service worker. Which fields a row fills depends on its kind, and the
 * rest stay null, so a getter that returns null may just mean the field belongs to another kind.
 * Nothing is parsed or checked when a value is set.
 */
package com.calvemex.estate.entity;

/**
 * 订单信息：订单、订单类型和服务人员共用
 */
public class OrderInfoEntity {

	/** 订单编号 */
	private String orderId;

	/** 订单类型编号 */
	private String orderNum;

	/** 订单类型名，订单列表里为预约人 */
	private String orderItem;

	/** 地址 */
	private String orderAddr;

	/** 订单状态 */
	private String orderStatus;

	/** 预约时间 */
	private String orderTime;

	/** 预约开始时间 */
	private String startTime;

	/** 预约结束时间 */
	private String endTime;

	/** 类型说明 */
	private String servInfo;

	/** 未分派数 */
	private String noOrderNum;

	/** 分派中数 */
	private String innum;

	/** 已分派数 */
	private String yinum;

	/** 已完成数 */
	private String finishnum;

	/** 全部数 */
	private String allNum;

	/** 服务人员编号 */
	private String servUserId;

	/** 服务人员姓名 */
	private String servUser;

	/** 服务价格 */
	private String servPrice;

	/** 服务人员说明 */
	private String servUserMark;

	/** 服务人员电话 */
	private String servUserPhone;

	/** 服务人员头像 */
	private String servUserHead;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(String orderItem) {
		this.orderItem = orderItem;
	}

	public String getOrderAddr() {
		return orderAddr;
	}

	public void setOrderAddr(String orderAddr) {
		this.orderAddr = orderAddr;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * Start and end times are separate Strings with no ordering check, so an end before the start
	 * is stored as given.
	 */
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

	public void setServInfo(String servInfo) {
		this.servInfo = servInfo;
	}

	/**
	 * Counts arrive as text. Integer.parseInt is needed before comparing or adding them, and it
	 * throws NumberFormatException on null or non-digit text such as "".
	 */
	public String getNoOrderNum() {
		return noOrderNum;
	}

	public void setNoOrderNum(String noOrderNum) {
		this.noOrderNum = noOrderNum;
	}

	public String getInnum() {
		return innum;
	}

	public void setInnum(String innum) {
		this.innum = innum;
	}

	public String getYinum() {
		return yinum;
	}

	public void setYinum(String yinum) {
		this.yinum = yinum;
	}

	public String getFinishnum() {
		return finishnum;
	}

	public void setFinishnum(String finishnum) {
		this.finishnum = finishnum;
	}

	/**
	 * This value is not computed from the other four counts; it is whatever was set, so it need
	 * not equal their sum.
	 */
	public String getAllNum() {
		return allNum;
	}

	public void setAllNum(String allNum) {
		this.allNum = allNum;
	}

	public String getServUserId() {
		return servUserId;
	}

	public void setServUserId(String servUserId) {
		this.servUserId = servUserId;
	}

	public String getServUser() {
		return servUser;
	}

	public void setServUser(String servUser) {
		this.servUser = servUser;
	}

	/**
	 * Price is kept as text, so "12.50" and "12.5" are different values here. Parse it, for
	 * example with BigDecimal, before doing arithmetic.
	 */
	public String getServPrice() {
		return servPrice;
	}

	public void setServPrice(String servPrice) {
		this.servPrice = servPrice;
	}

	public void setServUserMark(String servUserMark) {
		this.servUserMark = servUserMark;
	}

	public void setServUserPhone(String servUserPhone) {
		this.servUserPhone = servUserPhone;
	}

	public void setServUserHead(String servUserHead) {
		this.servUserHead = servUserHead;
	}

}
