package com.renredex.cxbx.model;

/**
 * 面对面加入讨论组的结果
 * chairman is 0 while nobody has taken the chair yet.
 */
public class F2fJoinResponse {

    /**
     * long here, while CommuneDetail.id is int.
     */
    private long id;

    private long chairman;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChairman() {
        return chairman;
    }

    public void setChairman(long chairman) {
        this.chairman = chairman;
    }
}
