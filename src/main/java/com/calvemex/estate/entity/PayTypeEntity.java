/*
 * Describes one payment method: its display name, a description and its identifier, all held as
 * strings with plain accessors.
 */
package com.calvemex.estate.entity;

public class PayTypeEntity {

	/** 支付描述 */
	private String mark;

	/** 支付方式 */
	private String payName;

	/** 支付方式id */
	private String payTypeId;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	/**
	 * The id is a string, so compare it with equals rather than ==.
	 */
	public String getPayTypeId() {
		return payTypeId;
	}

	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}

}
