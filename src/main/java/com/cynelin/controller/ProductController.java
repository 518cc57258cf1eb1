/*
 * A catalog of product endpoints under /jrzh/mobile/product. Each holds a url on
 * Constants.ROOT_IP, a returnType of "object" and a PARAMS class of key names. List endpoints page
 * by currPage, and InvestHome and GetBidInvestList also take pageSize. Single-project endpoints
 * take bidId.
 */
package com.cynelin.controller;

/**
 * 项目相关
 *
 */
public interface ProductController {

	/**
	 * 投资首页接口
	 *
	 */
	public static abstract class InvestHome {
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/investHome";
		public static final String returnType="object";

		public class PARAMS{
			public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
			public static final String PAGESIZE = "pageSize"; // 默认每页条数，String类型，数字如10,15,20等等。。。
		}
	}
	/**
	 * 项目详情接口
	 *
	 */
	public static abstract class ProductDetail
	{
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/productDetail";
		public static final String returnType="object";

		public class PARAMS
		{
			/**
			 * bidId is the one key shared by ProductDetail, GetBidInvestList, confirmInvest and
			 * Guarantee, so the same project id value feeds all four.
			 */
			public static final String BIDID ="bidId";
		}
	}

	/**
	 * 项目出借列表
	 *
	 */
    public static abstract class GetBidInvestList
    {
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/getBidInvestList";
		public static final String returnType = "object";
		public class PARAMS
		{
			public static final String BIDID = "bidId";
			public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
			public static final String PAGESIZE = "pageSize"; // 默认每页条数，String类型，数字如10,15,20等等。。。
		}
	}

	/**
	 * 热滚项目
	 *
	 */
	public static abstract class HotBid
	{
		/**
		 * HotBid pages by currPage only; it has no pageSize key.
		 */
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/hotBid";
		public static final String returnType = "object";
		public  class PARAMS
		{
			public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
		}
	}

	/**
	 * 确认出借接口
	 *
	 */
	public static abstract class confirmInvest {
		/**
		 * confirmInvest sends the trade password under the key "password", while Withdrawal and
		 * the recharge endpoints use "payPassword".
		 */
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/confirmInvest";
		public static final String returnType = "object";
		public  class PARAMS
		{
			public static final String AMOUNT = "amount"; // 本次出借金额，String类型
			public static final String BIDID = "bidId"; // 项目id，String类型
			public static final String USERID = "userId"; // 用户ID，String类型
			public static final String PASSWORD = "password"; // 交易密码，String类型
		}
	}

	/**
	 * 项目保障措施
	 *
	 */
	public static abstract class Guarantee
	{
		public static final String url = Constants.ROOT_IP + "/jrzh/mobile/product/guarantee";
		public static final String returnType = "object";
		public  class PARAMS
		{
			public static final String BIDID = "bidId"; //项目id
		}
	}

}
