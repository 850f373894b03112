/*
 * Typed getters and setters over one private SharedPreferences file named by the caller, holding
 * connection settings, login state, the user's profile and the selected city and cell. A single
 * Editor is created in the constructor and shared by every setter. Each setter commits right away,
 * so the value is on disk when the setter returns. Getters read straight from the preferences and
 * fall back to defaults when a key has never been written.
 */
package com.calvemex.estate.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String spName) {
		this.sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// commit() is synchronous and runs on the calling thread, so each setter blocks until its
		// write finishes.
		this.editor = sp.edit();
	}

	public String getIp() {
		// Falls back to this host name until setIp stores another value.
		return sp.getString("IP", "api.community.example");
	}

	public void setIp(String ip) {
		this.editor.putString("IP", ip);
		this.editor.commit();
	}

	public String getAccessToken() {
		// An empty string means no token has been stored; callers cannot tell this apart from an
		// explicitly stored empty token.
		return sp.getString("token", "");
	}

	public void setAccessToken(String token) {
		this.editor.putString("token", token);
		this.editor.commit();
	}

	public boolean getLoginState() {
		return sp.getBoolean("loginState", false);
	}

	public void setLoginState(boolean isLogining) {
		this.editor.putBoolean("loginState", isLogining);
		this.editor.commit();
	}

	public void setIsFirst(boolean isFirst) {
		this.editor.putBoolean("isFirst", isFirst);
		this.editor.commit();
	}

	public boolean getisFirst() {
		// Defaults to true, so a fresh install reads as a first run until setIsFirst(false) is
		// committed.
		return sp.getBoolean("isFirst", true);
	}
	// 用户ID
	public String getUserId() {
		return sp.getString("userId", "");
	}

	public void setUserId(String userId) {
		this.editor.putString("userId", userId);
		this.editor.commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		this.editor.putString("userName", userName);
		this.editor.commit();
	}
	// 密码
	public String getPsw() {
		return sp.getString("psw", "");
	}

	public void setPsw(String psw) {
		this.editor.putString("psw", psw);
		this.editor.commit();
	}
	// 名字
	public String getRealName() {
		return sp.getString("realName", "");
	}

	public void setRealName(String realName) {
		this.editor.putString("realName", realName);
		this.editor.commit();
	}
	// 身份证号
	public String getIdNum() {
		return sp.getString("idNum", "");
	}

	public void setIdNum(String idNum) {
		this.editor.putString("idNum", idNum);
		this.editor.commit();
	}

	public String getIdentity() {
		return sp.getString("identity", "");
	}

	public void setIdentity(String identity) {
		this.editor.putString("identity", identity);
		this.editor.commit();
	}
	// 手机号
	public String getMobilePhone() {
		return sp.getString("mobilePhone", "");
	}

	public void setMobilePhone(String mobilePhone) {
		this.editor.putString("mobilePhone", mobilePhone);
		this.editor.commit();
	}
	// 邮箱
	public String getEmail() {
		return sp.getString("email", "");
	}

	public void setEmail(String email) {
		this.editor.putString("email", email);
		this.editor.commit();
	}
	// 昵称
	public String getPetname() {
		return sp.getString("petname", "");
	}

	public void setPetname(String petname) {
		this.editor.putString("petname", petname);
		this.editor.commit();
	}
	// 性别
	public String getGender() {
		// Gender is a string code that defaults to "1" rather than to an empty string.
		return sp.getString("gender", "1");
	}

	public void setGender(String gender) {
		this.editor.putString("gender", gender);
		this.editor.commit();
	}
	// 生日
	public String getBirthday() {
		return sp.getString("birthday", "");
	}

	public void setBirthday(String birthday) {
		this.editor.putString("birthday", birthday);
		this.editor.commit();
	}
	// 个人介绍
	public String getIntroduce() {
		return sp.getString("introduce", "");
	}

	public void setIntroduce(String introduce) {
		this.editor.putString("introduce", introduce);
		this.editor.commit();
	}
	// 头像
	public String getHeadUrl() {
		return sp.getString("headUrl", "");
	}

	public void setHeadUrl(String headUrl) {
		this.editor.putString("headUrl", headUrl);
		this.editor.commit();
	}

	// 登录次数
	public int getLoginCount() {
		// Stored as an int that defaults to 0. The caller must read, increment and set it, since
		// no method here increments it.
		return sp.getInt("loginCount", 0);
	}

	public void setLoginCount(int count) {
		this.editor.putInt("loginCount", count);
		this.editor.commit();
	}

	// 所住房源编号
	public String getHourseNum() {
		return sp.getString("hourseNum", "");
	}

	public void setHourseNum(String hourseNum) {
		this.editor.putString("hourseNum", hourseNum);
		this.editor.commit();
	}

	// 所住房源车位
	public String getCarport() {
		return sp.getString("carport", "");
	}

	public void setCarport(String carport) {
		this.editor.putString("carport", carport);
		this.editor.commit();
	}

	// 所选的城市
	public String getCityName() {
		return sp.getString("cityName", "");
	}

	public void setCityName(String cityName) {
		this.editor.putString("cityName", cityName);
		this.editor.commit();
	}

	public int getCityCode() {
		// Zero is returned both for a stored 0 and for a missing key.
		return sp.getInt("cityCode", 0);
	}

	public void setCityCode(int cityCode) {
		this.editor.putInt("cityCode", cityCode);
		this.editor.commit();
	}

	// 所选的小区
	public String getCellName() {
		return sp.getString("cellName", "");
	}

	public void setCellName(String cellName) {
		this.editor.putString("cellName", cellName);
		this.editor.commit();
	}

	public int getCellCode() {
		// The same zero-default rule applies as for the city code.
		return sp.getInt("cellCode", 0);
	}

	public void setCellCode(int cellCode) {
		this.editor.putInt("cellCode", cellCode);
		this.editor.commit();
	}

	// 设置是否推送
	public Boolean getPushFlag() {
		// Returns a Boolean boxed from the primitive read. It defaults to true, so push is on
		// until it is turned off.
		return sp.getBoolean("push", true);
	}

	public void setPushFlag(boolean push) {
		this.editor.putBoolean("push", push);
		this.editor.commit();
	}


	
	// 验证码
	public String getVerificationCode() {
		// A missing code yields the four-letter string "null", not a Java null or an empty string,
		// so callers must compare against that text.
		return sp.getString("verificationCode", "null");
	}

	public void setVerificationCode(String verificationCode) {
		this.editor.putString("verificationCode", verificationCode);
		this.editor.commit();
	}

}
