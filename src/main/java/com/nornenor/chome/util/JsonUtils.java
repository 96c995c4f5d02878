/*
 * Reports whether a string parses with fastjson into an object or array. Blank text, scalars such
 * as "123", and parse errors all give false.
 */
package com.nornenor.chome.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON 检查
 */
public class JsonUtils {

    /**
     * 是否是 JSON 对象或数组的文本
     */
    public static boolean isGoodJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return false;
        }
        try {
            return JSON.parse(json) instanceof JSON;
        } catch (Exception e) {
            return false;
        }
    }
}
