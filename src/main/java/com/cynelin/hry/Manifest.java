/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.cynelin.hry;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.cynelin.hry.permission.JPUSH_MESSAGE";
    } 
}
