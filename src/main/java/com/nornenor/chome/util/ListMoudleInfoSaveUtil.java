/*
 * Stores module lists as JSON text in SharedPreferences and reads them back as MoudleInfo lists
 * with Gson. All methods share one static preferences handle. Each constructor call repoints it to
 * the named file, and the static methods fall back to Const.MY_SHARE only if nothing set it first.
 * Which file is used therefore depends on construction order.
 */
package com.nornenor.chome.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.bean.MoudleInfo;
import com.nornenor.chome.common.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块列表 (JSON 数组文本) 存在偏好设置里. 构造时指定偏好文件名; 静态方法用最近构造的那个文件
 * (还没构造过时用 Const.MY_SHARE).
 */
public class ListMoudleInfoSaveUtil {
    private static SharedPreferences preferences;

    public ListMoudleInfoSaveUtil(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        if (preferences == null) {
            preferences = MyApp.context.getSharedPreferences(Const.MY_SHARE, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 保存模块列表
     *
     * @param tag  键
     * @param json 模块列表的 JSON 数组
     */
    public static void setDataList(String tag, String json) {
        preferences().edit().putString(tag, json).apply();
    }

    /**
     * 读出模块列表, 没有时为空列表
     */
    public static List<MoudleInfo> getDataList(String tag) {
        // A missing key, or text that Gson turns into null, gives a new empty list. Malformed JSON
        // makes Gson throw.
        String json = preferences().getString(tag, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<MoudleInfo> list = new Gson().fromJson(json, new TypeToken<List<MoudleInfo>>() {
        }.getType());
        return list == null ? new ArrayList<MoudleInfo>() : list;
    }
}
