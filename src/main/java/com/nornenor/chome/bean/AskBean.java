/*
 * Holds the JSON objects the page sends, filled by fastjson through the setters. Each field is
 * text and stays null when its key is absent. WebviewNoTitleActivity reads url and title for a
 * detail screen, and data and title for the status bar and the title.
 */
package com.nornenor.chome.bean;

/**
 * H5 页面通过 JS 桥传来的 JSON (fastjson 解析): type, data, url, label, title.
 */
public class AskBean {
    private String type;
    private String data;
    private String url;
    private String label;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
