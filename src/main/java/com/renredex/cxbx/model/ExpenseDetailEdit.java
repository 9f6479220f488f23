/*
 * Editable content of one expense claim, read back before editing. Ids here are long where
 * AddPayout uses int, and invoiceURLs is an array where AddPayout keeps an ArrayList, so moving
 * values between the two needs casts and a conversion. cacheId is int in both. Each accessor reads
 * or writes one field.
 */
package com.renredex.cxbx.model;

/**
 * 可编辑的报销单内容
 * @see /expense/detailEdit
 */
public class ExpenseDetailEdit {

    private long id;

    private long categoryId;

    private long communeId;

    private long projectId;

    /**
     * A name carried beside projectId; nothing here keeps the two consistent.
     */
    private String projectName;

    /**
     * A double, as in AddPayout and AddPayoutDb.
     */
    private double expenseAmount;

    private String expenseCause;

    private long receiverId;

    private String receiverName;

    /**
     * Null until set; the setter keeps the given array, not a copy.
     */
    private String[] invoiceURLs;

    private int cacheId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCommuneId() {
        return communeId;
    }

    public void setCommuneId(long communeId) {
        this.communeId = communeId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public double getExpenseAmount() {
        return expenseAmount;
    }

    public void setExpenseAmount(double expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public String getExpenseCause() {
        return expenseCause;
    }

    public void setExpenseCause(String expenseCause) {
        this.expenseCause = expenseCause;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String[] getInvoiceURLs() {
        return invoiceURLs;
    }

    public void setInvoiceURLs(String[] invoiceURLs) {
        this.invoiceURLs = invoiceURLs;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }
}
