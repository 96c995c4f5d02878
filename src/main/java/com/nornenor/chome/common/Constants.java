package com.nornenor.chome.common;

/**
 * 运行环境开关
 */
public class Constants {

    /**
     * 是否生产环境 (Const.ENV 为 3): SSLHelper 据此选生产或开发的证书.
     */
    public static boolean isOnline = Const.ENV == 3;
}
