package com.zy.elecyc.module.home.entity;

import java.io.Serializable;

/**
 * A car or key shared with the user and not yet taken; rid is null when there is none.
 * shareType: 1 car, 2 key. html is the dialog text.
 */
public class ShareTipEntity implements Serializable {
    /**
     * Test rid for null before showing a dialog. shareType is boxed too, and unboxing a null one
     * throws.
     */
    private Integer rid;
    private Integer shareType;
    private String html;

    public Integer getRid() {
        return rid;
    }

    public Integer getShareType() {
        return shareType;
    }

    public String getHtml() {
        return html;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public void setShareType(Integer shareType) {
        this.shareType = shareType;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
