/*
 * Holds one expense record: amount, cause, times, category, project, receiver, commune, status,
 * invoices and feedback, plus boolean flags such as isOpen. Fields are reached only through plain
 * getters and setters. These neither check nor copy, so lists and the Invoice object are shared
 * with whoever set them. ExpenseDetail wraps one of these, and CommuneExpense holds a list of
 * them.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Expense implements Serializable {
	/**
	 * Fixed at 1, so Java serialization still accepts data written before fields were added or
	 * removed; new fields come back as 0, false or null.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	private String icon;
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * isApprove, isQuestion and allowReject are ints, not booleans, and nothing here limits them
	 * to 0 or 1.
	 */
	private int isApprove;
    private int isQuestion;
    

	public int getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(int isApprove) {
		this.isApprove = isApprove;
	}

	public int getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(int isQuestion) {
		this.isQuestion = isQuestion;
	}

	public long getExpenseTime() {
		return expenseTime;
	}

	public void setExpenseTime(long expenseTime) {
		this.expenseTime = expenseTime;
	}

	private long expenseTime;
	private String communeName;
	
	public String getCommuneName() {
		return communeName;
	}
	public void setCommuneName(String communeName) {
		this.communeName = communeName;
	}

	private String commentName;
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public int getUser() {
		return createUser;
	}
	public void setCreateUser(int createUser) {
		this.createUser = createUser;
	}

	/**
	 * A double amount can carry binary rounding in sums; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double expenseAmount;
	
	public double getExpenseAmount() {
		return expenseAmount;
	}

	public void setExpenseAmount(double expenseAmount) {
		this.expenseAmount = expenseAmount;
	}

	private String expenseCause;
	public String getExpenseCause() {
		return expenseCause;
	}

	public void setExpenseCause(String expenseCause) {
		this.expenseCause = expenseCause;
	}

	private ArrayList<Invoice> invoices;
	
	public ArrayList<Invoice> getInvoices() {
		return invoices;
	}

	public void setInvoices(ArrayList<Invoice> invoices) {
		this.invoices = invoices;
	}

	private int status;
	private String statusIcon;
	private int questionFlag;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusIcon() {
		return statusIcon;
	}

	public void setStatusIcon(String statusIcon) {
		this.statusIcon = statusIcon;
	}

	public int getQuestionFlag() {
		return questionFlag;
	}

	public void setQuestionFlag(int questionFlag) {
		this.questionFlag = questionFlag;
	}
	
	private int communeId;
	public int getCommuneId() {
		return communeId;
	}

	public void setCommuneId(int communeId) {
		this.communeId = communeId;
	}
	
	private ArrayList<FeedbackSummary> feedbackSummary;

	public ArrayList<FeedbackSummary> getFeedbackSummary() {
		return feedbackSummary;
	}

	public void setFeedbackSummary(ArrayList<FeedbackSummary> feedbackSummary) {
		this.feedbackSummary = feedbackSummary;
	}
	
	private ArrayList<FeedbackHistory> feedbackHistory;
	
	public ArrayList<FeedbackHistory> getFeedbackHistory() {
		return feedbackHistory;
	}

	public void setFeedbackHistory(ArrayList<FeedbackHistory> feedbackHistory) {
		this.feedbackHistory = feedbackHistory;
	}

	private String projectName;
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	private String expenseCategoryName;
	public String getExpenseCategoryName() {
		return expenseCategoryName;
	}

	public void setExpenseCategoryName(String expenseCategoryName) {
		this.expenseCategoryName = expenseCategoryName;
	}
	
	/**
	 * invoice holds a single Invoice apart from the invoices list; setting one leaves the other
	 * unchanged.
	 */
	private Invoice invoice;
	public Invoice getInvoice() {
		return invoice;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}
	/**
	 * isOpen starts false, like the explicitly set isLastopen and isSameTime; its setter is
	 * setOpen, so bean-style mapping sees the property as "open".
	 */
	private boolean isOpen;
	public boolean isOpen() {
		return isOpen;
	}
	
	public void setOpen(boolean isOpen){
		this.isOpen = isOpen;
	}
	
	private boolean isLastopen = false;
	public void setLastopen(boolean isLastopen){
		this.isLastopen = isLastopen;
	}
	public boolean isLastopen(){
		return this.isLastopen;
	}
	
	private long shareTime;
	public long getShareTime() {
		return shareTime;
	}

	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}
	
	private long createTime;
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	private boolean isSameTime = false;
	
	public boolean isSameTime() {
		return isSameTime;
	}
	
	public void setSameTime(boolean isSameTime) {
		this.isSameTime = isSameTime;
	}
	
	private String receiverName;
	
	public String getReceiverName() {
		return receiverName;
	}
	
	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	private int allowReject;
	private int createUser;
	
	public int getAllowReject() {
		return allowReject;
	}

	public void setAllowReject(int allowReject) {
		this.allowReject = allowReject;
	}

	/**
	 * Prints most fields but leaves out isApprove, isQuestion, categoryId, projectId, receiverId,
	 * cacheId and comment; the lists and the invoice print through their own toString.
	 */
	@Override
	public String toString() {
		return "Expense [id=" + id + ", shareTime=" + shareTime
				+ ", expenseTime=" + expenseTime + ", createTime=" + createTime
				+ ", expenseAmount=" + expenseAmount + ", status=" + status
				+ ", invoices=" + invoices + ", expenseCause=" + expenseCause
				+ ", questionFlag=" + questionFlag
				+ ", expenseCategoryName=" + expenseCategoryName + ", icon="
				+ icon + ", communeName=" + communeName + ", commentName="
				+ commentName + ", receiverName=" + receiverName
				+ ", createUser=" + createUser + ", statusIcon=" + statusIcon
				+ ", communeId=" + communeId + ", feedbackSummary="
				+ feedbackSummary + ", feedbackHistory=" + feedbackHistory
				+ ", projectName=" + projectName + ", invoice=" + invoice
				+ ", isOpen=" + isOpen + ", isLastopen=" + isLastopen
				+ ", isSameTime=" + isSameTime + ", allowReject=" + allowReject
				+ "]";
	}
	/**
	 * categoryId, projectId and receiverId sit beside expenseCategoryName, projectName and
	 * receiverName, and nothing here keeps each id in step with its name.
	 */
	private long categoryId;
	
	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	private long projectId;
	
	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	private long receiverId;
	
	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	private int cacheId;
	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	/**
	 * comment and commentName are separate fields; setting one does not change the other.
	 */
	private String comment;
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	
}
