/*
 * Read-only entry for one module, holding its code, version and path. It has no setters or
 * constructor, so only reflection-based JSON parsing fills it.
 */
package com.nornenor.chome.bean;

/**
 * 模块列表中的一项 (Gson 解析): 模块编码, 版本, zip 下载地址.
 */
public class MoudleInfo {
    private String moduleCode;
    private String version;
    private String path;

    public String getModuleCode() {
        return moduleCode;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
