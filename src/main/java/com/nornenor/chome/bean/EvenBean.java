package com.nornenor.chome.bean;

/**
 * EventBus 事件: type 说明事件, data 带给接收方的内容(一般是 JSON 文本).
 */
public class EvenBean {
    private String type;
    private String data;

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
}
