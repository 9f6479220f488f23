/*
 * Holds an expense claim being added or edited, in the form the offline cache keeps as JSON. Each
 * accessor reads or writes one field, except setExpenseAmount, which parses text into a double.
 * The fields a save request needs match AddPayoutDb's in name and type. cacheId, createUserId and
 * upload have no counterpart there and exist only here.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 新增或修改的报销单
 * Kept as JSON in the offline cache until it is sent (see AddPayoutDb for the request body).
 */
public class AddPayout {

    /**
     * 服务端的报销单 id，新增时为 0
     */
    private int id;

    /**
     * 本地缓存的 id
     */
    private int cacheId;

    /**
     * Only settable from a String, so any numeric amount has to pass through its text form first.
     */
    private double expenseAmount;

    private String expenseCause;

    private int communeId;

    private int projectId;

    private String address;

    private int receiverId;

    private int receiverType;

    private int categoryId;

    /**
     * 费用时间（秒）
     */
    private long expenseTime;

    /**
     * 发票：本地路径，上传后为 OSS 上的对象名
     */
    private ArrayList<String> invoiceURLs;

    /**
     * AddPayoutDb has no field for this, so it never enters a save request built from that class.
     */
    private int createUserId;

    /**
     * 是否已上传
     */
    private boolean upload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public double getExpenseAmount() {
        return expenseAmount;
    }

    /**
     * The form hands the amount as typed; the cached JSON holds it as a number, which is read
     * back through this setter too.
     */
    public void setExpenseAmount(String expenseAmount) {
        // Double.parseDouble turns "12.50" into 12.5. It throws NumberFormatException for empty or
        // non-numeric text and NullPointerException for null, and in those cases the old amount
        // stays in place.
        this.expenseAmount = Double.parseDouble(expenseAmount);
    }

    public String getExpenseCause() {
        return expenseCause;
    }

    public void setExpenseCause(String expenseCause) {
        this.expenseCause = expenseCause;
    }

    public int getCommuneId() {
        return communeId;
    }

    public void setCommuneId(int communeId) {
        this.communeId = communeId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getExpenseTime() {
        return expenseTime;
    }

    public void setExpenseTime(long expenseTime) {
        this.expenseTime = expenseTime;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this claim.
     */
    public ArrayList<String> getInvoiceURLs() {
        return invoiceURLs;
    }

    public void setInvoiceURLs(ArrayList<String> invoiceURLs) {
        this.invoiceURLs = invoiceURLs;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
