/*
 * Shared configuration: server roots, the preference file name, the app name, password-screen
 * titles and two numeric settings.
 */
package com.cynelin.controller;

/**
 * 常量
 */
public interface Constants {
	/**
	 * ROOT_PATH and ROOT_IP read the same hry.root property with the same default, so both resolve
	 * to one root. They are not compile-time constants, so they and every URL built on them are
	 * computed when this interface is initialized.
	 */
	String ROOT_PATH = System.getProperty("hry.root", "https://www.finance-app.example");
    String ROOT_IP = System.getProperty("hry.root", "https://www.finance-app.example");
    String ROOT_IP_FRONT = "";
	String MEMORY = "hry_member";
	/**
	 * The download URL is fixed from ROOT_IP and does not come from any server reply.
	 */
	String DOWNURL = ROOT_IP + "/resources/app/app.apk";
    String APPNAME="示例理财";
	String CHANGEPASSWORD="修改登录密码";       /* 设置修改密码还是找回密码*/
	String CHANGEPASSWORD2="忘记登录密码";      /* 忘记登录密码*/
	String CHANGEPAYPASSWORD="设置交易密码";    /* 设置交易密码*/
	String CHANGEPAYPASSWORD2="修改交易密码";   /* 修改交易密码*/
	int msgWhat = 2016;
	/**
	 * 60*1000 evaluates to 60000.
	 */
	Integer TIMEOUT = 60*1000;
}
