/*
 * Two recharge endpoints on Constants.ROOT_IP that differ only in path. Both take the same four
 * keys: userId, amount, payPassword and bankNum.
 */
package com.cynelin.controller;

/**
 * 获取充值流水账号接口
 */
public interface RechargeController {

	/**
	 * 获取充值流水账号接口
	 */
	public static abstract class GetRechargeJson {
		/**
		 * returnType is "object" here, as in every other endpoint class.
		 */
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/recharge/getRechargeJson";
		public static final String returnType="object";

		public class PARAMS{
			public static final String USERID = "userId"; // 用户id，String类型
			public static final String AMOUNT = "amount"; // 充值金额，String类型
			public static final String PAYPASSWORD = "payPassword"; // 交易密码，String类型
			public static final String BANKNUM = "bankNum"; // 银行卡号，String类型
		}
	}

	/**
	 * 获取充值流水账号接口2
	 */
	public static abstract class GetRechargeJsonTl {
		/**
		 * GetRechargeJsonTl uses the same key names as GetRechargeJson, so a caller can switch
		 * between them by changing only the url.
		 */
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/recharge/getRechargeJsonTl";
		public static final String returnType="object";

		public class PARAMS{
			public static final String USERID = "userId"; // 用户id，String类型
			public static final String AMOUNT = "amount"; // 充值金额，String类型
			public static final String PAYPASSWORD = "payPassword"; // 交易密码，String类型
			public static final String BANKNUM = "bankNum"; // 银行卡号，String类型
		}
	}
}
