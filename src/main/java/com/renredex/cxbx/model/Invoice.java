package com.renredex.cxbx.model;

import java.io.Serializable;

/**
 * 发票图片
 * Serializable, since it travels inside an Expense.
 */
public class Invoice implements Serializable {

    /**
     * Changing this value makes Expense copies serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
