/*
 * Holds one expense together with its invoice images and its feedback entries for the invoice
 * detail page. Each part is set and read on its own through its accessor pair.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票详情：报销单、它的发票和点赞/评论数
 * @see /expense/invoiceDetail
 */
public class InvoiceDetail {

    private Expense expense;

    /**
     * Declared as ArrayList rather than List, so callers must pass that concrete type.
     */
    private ArrayList<Invoice> invoice;

    private List<Feedback> feedbacks;

    public Expense getExpense() {
        return expense;
    }

    public void setExpense(Expense expense) {
        this.expense = expense;
    }

    public ArrayList<Invoice> getInvoice() {
        return invoice;
    }

    public void setInvoice(ArrayList<Invoice> invoice) {
        this.invoice = invoice;
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(List<Feedback> feedbacks) {
        this.feedbacks = feedbacks;
    }
}
