/*
 * Request body for saving an expense claim: the same fields as AddPayout without its cache
 * bookkeeping, each with a plain accessor. Unlike AddPayout, setExpenseAmount here takes a double,
 * so no text parsing happens.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 保存报销单的请求体
 * @see /expense/save
 */
public class AddPayoutDb {

    /**
     * Shares AddPayout.id's name and int type, where 0 marks a claim the server has not stored
     * yet.
     */
    private int id;

    private String address;

    private int categoryId;

    private int communeId;

    private double expenseAmount;

    private String expenseCause;

    private long expenseTime;

    private int projectId;

    private int receiverId;

    private int receiverType;

    /**
     * In AddPayout these are local paths before upload and object names after it. The setter keeps
     * the list it is given, not a copy.
     */
    private ArrayList<String> invoiceURLs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCommuneId() {
        return communeId;
    }

    public void setCommuneId(int communeId) {
        this.communeId = communeId;
    }

    public double getExpenseAmount() {
        return expenseAmount;
    }

    /**
     * Takes a double directly, whereas AddPayout's setter parses a String.
     */
    public void setExpenseAmount(double expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public String getExpenseCause() {
        return expenseCause;
    }

    public void setExpenseCause(String expenseCause) {
        this.expenseCause = expenseCause;
    }

    public long getExpenseTime() {
        return expenseTime;
    }

    public void setExpenseTime(long expenseTime) {
        this.expenseTime = expenseTime;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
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

    public ArrayList<String> getInvoiceURLs() {
        return invoiceURLs;
    }

    public void setInvoiceURLs(ArrayList<String> invoiceURLs) {
        this.invoiceURLs = invoiceURLs;
    }
}
