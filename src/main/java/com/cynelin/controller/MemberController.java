/*
 * A catalog of member-related server endpoints. Each nested abstract class holds a url built from
 * Constants.ROOT_IP or ROOT_PATH, a returnType of "object", and an inner PARAMS class of request
 * key names. Nothing here sends a request: callers put values into a params map under the PARAMS
 * keys and hand the url to a request thread, as UpdateAppActivity does. Both roots come from the
 * same property, so every path here shares one host.
 */
package com.cynelin.controller;

        /**
        * 用户相关接口
        */
        public interface MemberController {
        /**
        * 登录接口
        */
        public static abstract class Login {
        /**
         * LOGIN_NAME maps to the wire key "mobile", so the login identifier is sent under the same
         * key as the phone number in the other endpoints.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/login";
        public static final String returnType="object";

        /**
         * PARAMS holds only compile-time constants, so its fields are read as
         * Login.PARAMS.LOGIN_NAME without any instance.
         */
        public class PARAMS{
        public static final String LOGIN_NAME = "mobile"; // 参数，String类型，用户名
        public static final String LOGIN_PASS = "password"; // 参数，String类型，登陆密码
        }
        }
        /**
         * 注册接口
         */
        public static abstract class Register {
            /**
             * Register shares the keys mobile, password and code with PasswordChange;
             * invitationCode appears only here.
             */
            public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/register";
            public static final String returnType="object";

            public class PARAMS{
                public static final String MOBILE = "mobile"; // 用户名，String类型，发送至此手机号
                public static final String PASSWORD = "password"; // 登陆密码，String类型
                public static final String CODE = "code"; // 短信验证码，String类型
                public static final String INVITATIONCODE = "invitationCode"; // 邀请码，String类型
            }
        }

    /**
     * 发送短信接口
     */
    public static abstract class SendMobileMsg {
        /**
         * The values for the method key are chosen by callers and are not defined in this
         * interface.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/sendMobileMsg";
        public static final String returnType="object";

        public class PARAMS{
            public static final String MOBILE = "mobile"; // 用户名，String类型，发送至此手机号
            public static final String METHOD = "method"; // 短信用途标识，String类型
        }
    }

    /**
     * 提现接口
     */
    public static abstract class Withdrawal {
        /**
         * Withdrawal sends the amount and payPassword in the same request, together with the card
         * number.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/withdrawal";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户id，String类型
            public static final String AMOUNT = "amount"; // 提现金额
            public static final String PAYPASSWORD = "payPassword"; // 交易密码，String类型
            public static final String TYPE = "type"; // 提现类型 ： 1 手机版 2 pc版
            public static final String BANKNUM = "bankNum"; // 银行卡号
        }
    }

    /**
     * 邀请排行接口
     */
    public static abstract class UserPromotion {
        /**
         * UserPromotion is paged with currPage and pageSize, like TransactionRecord.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/userPromotion";
        public static final String returnType="object";

        public class PARAMS{
            public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
            public static final String PAGESIZE = "pageSize"; // 默认每页条数，String类型，数字如10,15,20等等。。。
            public static final String USERID = "userId"; // 用户名id，String类型
        }
    }

    /**
     * 实名认证接口
     */
    public static abstract class Authentication {
        /**
         * Authentication sends realName and idNum with userId; Information sends the same two keys
         * along with bank and password fields.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/authentication";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
            public static final String REALNAME = "realName"; // 真实姓名，String类型
            public static final String IDNUM = "idNum"; // 身份证号，String类型
        }
    }

    /**
     * 出借账单接口
     */
    public static abstract class InvestBill {
        /**
         * InvestBill has currPage but no pageSize key, unlike TransactionRecord and UserPromotion.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/investBill";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
            public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
            public static final String METHOD = "method"; // 需金额相加传参为getLoanSum
        }
    }

    /**
     * 绑定银行卡接口
     */
    public static abstract class AddBank {
        /**
         * AddBank and DelBank both identify the card by bankNum; AddBank also sends bankCode and
         * realName.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/addBank";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 参数，String类型
            public static final String BANKCODE = "bankCode"; // 参数，String类型
            public static final String REALNAME = "realName"; // 参数，String类型
            public static final String BANKNUM = "bankNum"; // 参数，String类型
        }
    }

    /**
     * 解绑银行卡接口
     */
    public static abstract class DelBank {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/delBank";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
            public static final String BANKNUM = "bankNum"; // 银行卡号，String类型
        }
    }

    /**
     * 获取个人详情接口
     */
    public static abstract class AuthenticationInfo {
        /**
         * AuthenticationInfo, AccountInformation, MemberInfo, GetMemberBalance, SignIn, GetSignIn,
         * GetRealName, MyBankList and QrCode each take userId as their only key and differ only in
         * path.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/authenticationInfo";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
        }
    }

    /**
     * 获取个人信息接口
     */
    public static abstract class AccountInformation {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/accountInformation";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
        }
    }

    /**
     * 获取用户交易记录
     */
    public static abstract class TransactionRecord {
        /**
         * TransactionRecord takes the same three keys as UserPromotion in a different order; the
         * order has no effect because these are only key names.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/transactionRecord";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
            public static final String CURRPAGE = "currPage"; // 当前页码，String类型，null为默认1，1为第1页，2为第2页，以此内推
            public static final String PAGESIZE = "pageSize"; // 默认每页条数，String类型，数字如10,15,20等等。。。
        }
    }

        /**
         * 重置登录密码接口
         */
        public static abstract class PasswordChange {
            /**
             * PasswordChange and PayPasswordChange take the same userId, mobile and code keys;
             * only the key for the new secret differs, password versus payPassword.
             */
            public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/passwordChange";
            public static final String returnType="object";

            public class PARAMS {
                public static final String USERID = "userId"; // 用户名id，String类型，每次登陆成功后请存取这个用户名id
                public static final String MOBILE = "mobile"; // 用户手机号，String类型
                public static final String PASSWORD = "password"; // 新密码，String类型
                public static final String CODE = "code"; //短信验证码,，String类型
            }
        }

        /**
         * 重置交易密码接口
         */
        public static abstract class PayPasswordChange {
            public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/payPasswordChange";
            public static final String returnType="object";

            public class PARAMS{
                public static final String USERID = "userId"; // 参数，String类型，用户名id
                public static final String MOBILE = "mobile"; // 参数，String类型，用户手机号
                public static final String PAYPASSWORD = "payPassword"; // 参数，String类型，新密码
                public static final String CODE = "code"; //短信验证码,，String类型
            }
        }

    /**
     * 个人中心页面接口
     */
    public static abstract class MemberInfo {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/memberInfo";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型，用户名id
        }
    }

        /**
         * 绑定盈数银行卡接口
         */
        public static abstract class Information {
            /**
             * Information sends eight keys in one request, combining identity, card and
             * payPassword fields with an SMS code.
             */
            public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/setInformation";
            public static final String returnType="object";

            public class PARAMS{
                public static final String USERID = "userId"; // 用户名id，String类型
                public static final String REALNAME = "realName"; // 参数，String类型
                public static final String IDNUM = "idNum"; // 参数，String类型
                public static final String MOBILE = "mobile"; // 参数，String类型
                public static final String BANKNUM = "bankNum"; // 参数，String类型
                public static final String BANKCODE = "bankCode"; // 参数，String类型
                public static final String PAYPASSWORD = "payPassword"; // 参数，String类型
                public static final String CODE = "code"; // 参数，String类型
            }
        }

    /**
     * 设置头像接口
     */
    public static abstract class GetMemberPhoto {
        /**
         * GetMemberPhoto keys its request by name rather than by userId.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/getMemberPhoto";
        public static final String returnType="object";

        public class PARAMS{
            public static final String NAME = "name"; // 用户名，String类型
        }
    }

        /***
         * 获取红包余额
         */
        public static abstract class GetMemberBalance
        {
            public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/getMemberBalance";
            public static final String returnType="object";
            public class PARAMS
            {
                public static final String USERID = "userId"; // 用户名，String类型
            }
        }

    /**
     * 签到接口
     */
    public static abstract class SignIn {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/signIn";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
        }
    }

    /**
     * 获取签到汇总接口
     */
    public static abstract class GetSignIn {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/getSignIn";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
        }
    }

    /**
     * 上传图片接口
     */
    public static abstract class Upload {
        /**
         * Upload defines only userId and model here; no key for the file content appears among
         * these names.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/upload";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名，String类型
            public static final String MODEL = "model"; // 1头像  2实名认证
        }
    }

    /**
     * 计算还款明细接口
     */
    public static abstract class Calculate {
        /**
         * Calculate sits under the tool path instead of member and is built on ROOT_PATH, which
         * resolves to the same root as ROOT_IP.
         */
        public static final String url = Constants.ROOT_PATH + "/jrzh/mobile/tool/calculate";
        public static final String returnType="object";

        public class PARAMS{
            public static final String REPAYWAY = "repayWay"; // 参数，String类型，1等额本息；2等额本金；3等额本息一次性；4等额本金一次性;5到期一次还本付息；6按月计息到期还本；7先息后本；8月付月清
            public static final String PERIOD = "period"; // 参数，String类型，期限
            public static final String PERIODUNIT = "periodUnit"; // 参数，String类型，1：个月，2：天
            public static final String AMOUNT = "amount"; // 参数，String类型，金额
            public static final String YEARRATE = "yearRate"; //参数，String类型，年利率
        }
    }

    /**
     * 获取真实姓名配合解绑页面接口
     */
    public static abstract class GetRealName {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/getRealName";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
        }
    }

    /**
     * 获取银行卡号接口
     */
    public static abstract class MyBankList {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/myBankList";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
        }
    }

    /**
     * 获取银行卡卡名接口
     */
    public static abstract class BankList {
        /**
         * BankList is also built on ROOT_PATH, while MyBankList, which takes the same userId key,
         * uses ROOT_IP.
         */
        public static final String url = Constants.ROOT_PATH + "/jrzh/mobile/member/bankList";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
        }
    }

    /**
     * 二维码接口
     */
    public static abstract class QrCode {
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/qrCode";
        public static final String returnType="object";

        public class PARAMS{
            public static final String USERID = "userId"; // 用户名id，String类型
        }
    }

    /**
     * 使用银行卡接口
     */
    public static abstract class UseBank {
        /**
         * UseBank identifies the card by bankNum together with userId, the same pair that DelBank
         * uses.
         */
        public static final String url = Constants.ROOT_IP + "/jrzh/mobile/member/useBank";
        public static final String returnType="object";

        public class PARAMS{
            public static final String BANKNUM = "bankNum"; // 银行卡号
            public static final String USERID = "userId"; // 用户id
        }
    }


}
