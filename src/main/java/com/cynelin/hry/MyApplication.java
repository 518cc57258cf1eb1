package com.cynelin.hry;

import android.app.Application;

/**
 * 全局变量：登录状态、用户信息、选中的银行卡
 */
public class MyApplication extends Application {

	private String userName;
	private String userId;
	private Boolean loginStation;
	private String mobile;
	private String bankName;
	private String bankNum;
	private int mainPage;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Boolean getLoginStation() {
		return loginStation;
	}

	public void setLoginStation(boolean loginStation) {
		this.loginStation = loginStation;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNum() {
		return bankNum;
	}

	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}

	public int getMainPage() {
		return mainPage;
	}

	public void setMainPage(int mainPage) {
		this.mainPage = mainPage;
	}

	/**
	 * 退出登录，清除用户信息
	 */
	public void clear() {
		userName = null;
		userId = null;
		loginStation = null;
		mobile = null;
		bankName = null;
		bankNum = null;
	}
}
