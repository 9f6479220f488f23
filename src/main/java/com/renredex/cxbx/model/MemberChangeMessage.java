/*
 * A single notice that a commune's membership changed. It holds the commune id, an icon reference
 * and the message text, and appears as an item of the latest-message result.
 */
package com.renredex.cxbx.model;

/**
 * 讨论组成员变动的消息
 */
public class MemberChangeMessage {

    private long communeId;

    private String icon;

    private String message;

    public long getCommuneId() {
        return communeId;
    }

    public void setCommuneId(long communeId) {
        this.communeId = communeId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
