/*
 * Plain holder for one month's fee summary: id, details, month, total cost, and the counts of paid
 * and unpaid users, each kept as a String with a getter and setter. Because every value is text,
 * any amounts or counts must arrive already formatted for display.
 */
package com.calvemex.estate.viewcomponent;

public class WYFeeInfoEntity
{
	private String	costDetailId;
	private String	details;
	private String	month;
	private String	all_cost;	//总费用
	private String	yi_user_num;	//已缴费用户
	private String	no_user_num;	//未缴费用户

	public String getCostDetailId() {
		return costDetailId;
	}
	public void setCostDetailId(String costDetailId) {
		this.costDetailId = costDetailId;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getAll_cost() {
		return all_cost;
	}
	public void setAll_cost(String all_cost) {
		this.all_cost = all_cost;
	}
	public String getYi_user_num() {
		return yi_user_num;
	}
	public void setYi_user_num(String yi_user_num) {
		this.yi_user_num = yi_user_num;
	}
	public String getNo_user_num() {
		return no_user_num;
	}
	public void setNo_user_num(String no_user_num) {
		this.no_user_num = no_user_num;
	}
	
}
