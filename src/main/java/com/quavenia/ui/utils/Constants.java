/*
 * Compile-time switches; CommonUtil.printLogForTest writes only while SWITCH_OUTPUT_LOG_FOR_TEST
 * is true.
 */
package com.quavenia.ui.utils;

public class Constants {

    /*******************************************************
     * 是否将SDK自定义日志写到文件
     *******************************************************/
    public static final boolean SWITCH_OUTPUT_LOG_TO_FILE = true;

    //是否输出测试日志
    public static final boolean SWITCH_OUTPUT_LOG_FOR_TEST = false;
}
