package com.renredex.cxbx.model;

/**
 * 统计的一项（按状态、类别或说友）：名称和金额
 * It is written back to JSON for the statistics page.
 */
public class StatisitcsSummary {

    /**
     * Name of the status, category or member this amount belongs to.
     */
    private String name;

    /**
     * A string, so it goes to JSON without number formatting.
     */
    private String amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
