/*
 * Holds the URL, the return-type tag and the request key names for the app-version and banner
 * endpoints, both built on Constants.ROOT_PATH.
 */
package com.cynelin.controller;

public interface AppVersionController {
    /**
     * 版本更新接口
     */
    public static abstract class appversion {
        public static final String url = Constants.ROOT_PATH + "/jrzh/mobile/appversion/appversion";
        public static final String returnType="object";

        /**
         * Holds key names only; UpdateAppActivity uses APPSYSTEM as the key in its params map.
         */
        public class PARAMS{
            public static final String APPSYSTEM = "appsystem"; // 参数，String类型，设备系统
        }
    }

    /**
     * banner图接口
     */
    public static abstract class banner{
        public static final String url = Constants.ROOT_PATH + "/jrzh/mobile/appversion/banner";
        public static final String returnType="object";

        /**
         * The banner request carries a single key, with its value supplied by the caller.
         */
        public class PARAMS{
            public static final String LOCATION = "location"; // 参数，String类型，banner图使用位置标识
        }
    }
}
