// Stand-in for the customer-service IM SDK's trader (merchant) settings (not served by any registry).
package com.quavenia.im.chat.common.entity;

/**
 * The trader whose customer service is talked to: its sub-organisation id, name, pid and logo.
 */
public class JXTraderConfig {
    private String name;
    private String pid;
    private String logoUrl;
    private String suborgId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getSuborgId() {
        return suborgId;
    }

    public void setSuborgId(String suborgId) {
        this.suborgId = suborgId;
    }
}
