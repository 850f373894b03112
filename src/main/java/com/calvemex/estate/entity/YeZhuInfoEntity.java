/*
 * Plain record of one owner contact: id, name, mobile number and avatar path, all Strings kept
 * exactly as set.
 */
package com.calvemex.estate.entity;

/**
 * 业主联系人
 */
public class YeZhuInfoEntity {

	/** 业主编号 */
	private String id;

	/** 姓名 */
	private String yezhuName;

	/** 手机号 */
	private String yezhuPhone;

	/** 头像路径 */
	private String yezhuHead;

	public void setId(String id) {
		this.id = id;
	}

	public String getYezhuName() {
		return yezhuName;
	}

	public void setYezhuName(String yezhuName) {
		this.yezhuName = yezhuName;
	}

	/**
	 * The number is not checked here; EditCheckUtil.isPhoneNumber is the format check if one is
	 * needed.
	 */
	public String getYezhuPhone() {
		return yezhuPhone;
	}

	public void setYezhuPhone(String yezhuPhone) {
		this.yezhuPhone = yezhuPhone;
	}

	public String getYezhuHead() {
		return yezhuHead;
	}

	public void setYezhuHead(String yezhuHead) {
		this.yezhuHead = yezhuHead;
	}

}
