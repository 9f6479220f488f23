/*
 * One address-book contact: member id, icon, display name and an int selection flag, where 1 means
 * chosen.
 */
package com.renredex.cxbx.model;

/**
 * 通讯录联系人
 * selected: 1 选中; desplayName is spelt as its callers spell it.
 */
public class ContactMember {

    private long memberId;

    /**
     * Only 1 is documented as selected; other values have no meaning given here.
     */
    private int selected;

    private String icon;

    private String desplayName;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }
}
