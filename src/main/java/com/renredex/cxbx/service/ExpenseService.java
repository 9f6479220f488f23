/*
 * Client-side wrappers for the expense endpoints of the backend. Each public method builds a
 * request from the shared header parameters returned by ChengXieApp.getRequestHeader, adds
 * query-string values for GET calls or a UTF-8 JSON body for POST calls, and sends it through the
 * inherited execute method to a path under ApiUrl.API_DOMAIN. The response text is logged and
 * bound by JsonHelper into a typed ApiResponse or ApiListResponse wrapper. Every method catches
 * HttpException and IOException and only prints them, so callers receive null instead of an
 * exception and must check for it. No state is kept between calls, and ConvertToDbPayout is the
 * only helper, reshaping a payout before it is saved.
 */
package com.renredex.cxbx.service;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.model.AddPayout;
import com.renredex.cxbx.model.AddPayoutDb;
import com.renredex.cxbx.model.AttentionExpInfo;
import com.renredex.cxbx.model.CancelExpense;
import com.renredex.cxbx.model.CommuneExpDetail;
import com.renredex.cxbx.model.CommuneExpense;
import com.renredex.cxbx.model.ExpStatisitcs;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseDetail;
import com.renredex.cxbx.model.ExpenseDetailEdit;
import com.renredex.cxbx.model.ExpenseMetaInfo;
import com.renredex.cxbx.model.ExpenseReply;
import com.renredex.cxbx.model.InvoiceDetail;
import com.renredex.cxbx.model.LatestUserFeedback;
import com.renredex.cxbx.model.MemberMeta;
import com.renredex.cxbx.model.UserExpInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * It has no fields, so one instance can serve any number of calls. Each method returns only after
 * execute has produced the response text, so every call blocks its caller for a whole network
 * round trip.
 */
public class ExpenseService extends ChengXieService {

	/**
	 * 获取费用标签信息
	 * 
	 * @param needProjectInfo 是否需要项目标签信息
	 * @param needMemberInfo 是否需要乡友信息
	 */
	public ApiListResponse<ExpenseMetaInfo> getExpenseMetaInfo(int needProjectInfo, int needMemberInfo) {

		// Stays null unless both the request and the JSON binding succeed, and that null is the
		// only failure signal the caller gets.
		ApiListResponse<ExpenseMetaInfo> responseResult = null;

		RequestParams requestParams = ChengXieApp.getRequestHeader();
		// Both flags are sent as their decimal text; for example, needProjectInfo 1 and
		// needMemberInfo 0 give the query values "1" and "0".
		requestParams.addQueryStringParameter("needProjectInfo", String.valueOf(needProjectInfo));
		requestParams.addQueryStringParameter("needMemberInfo", String.valueOf(needMemberInfo));



		try{

			// execute returns the raw response text, and the catches below cover the checked
			// exceptions that it and JsonHelper.convert can raise.
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/getCommuneExpMeta", requestParams);
			Log.i("ChengXieApp", "getExpenseMetaInfo <--> response json: " + responseJson);
			// The anonymous TypeReference subclass keeps the full generic type at run time, so
			// Jackson can build an ApiListResponse with ExpenseMetaInfo elements rather than
			// untyped maps.
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiListResponse<ExpenseMetaInfo>>() {
			});
		} catch (HttpException e) {
			// Both catch blocks only print the trace, and execution falls through to return the
			// result, which is still null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return  responseResult;
	}

	/**
	 * 获取编辑费用信息
	 */
	public ApiResponse<ExpenseDetailEdit> getExpenseDetailEditInfo(long expenseId) {
		ApiResponse<ExpenseDetailEdit> responseResult = null;

		RequestParams requestParams = ChengXieApp.getRequestHeader();
		// Concatenating with an empty string turns the long into its decimal text; for example,
		// 42L becomes "42".
		requestParams.addQueryStringParameter("id", "" + expenseId);


		try{
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/detailEdit", requestParams);
			Log.i("ChengXieApp", "getExpenseDetailEditInfo <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<ExpenseDetailEdit>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return  responseResult;
	}

	/**
	 * Asks the server to switch on status filtering; no parameter is added, so the only request
	 * data is what the shared header parameters carry.
	 */
	public ApiResponse<String> updateFilterStatus(){
		StringEntity body = null;
		try {
			// The empty string is still wrapped in an entity, so the POST carries a zero-length
			// body together with the JSON Content-Type header.
			body = new StringEntity("", "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// On this exception body remains null, and the code goes on to attach it and send the
			// request anyway.
			e1.printStackTrace();
		}

		ApiResponse<String> responseResult = null;

		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addHeader("Content-Type", "application/json");
		requestParams.setBodyEntity(body);

		try {
			String responseJson = execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/enableStatusFilter",
					requestParams);
			Log.i("ChengXieApp", "saveExpenseInfo <--> response json: " + responseJson);
			// The result type is ApiResponse<String>, so the reply's payload is declared as a
			// plain string.
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	/**
	 * Saves an expense: the payout is first copied into an AddPayoutDb, then serialized and posted
	 * to /expense/save. A null addPayout throws a NullPointerException inside ConvertToDbPayout
	 * before any request is built, because no catch covers that step.
	 */
	public ApiResponse<String> saveExpenseInfo(AddPayout addPayout) {
		
		AddPayoutDb addPayoutDb = ConvertToDbPayout(addPayout);
		
		// The JSON is built from the converted object, so only the properties that
		// ConvertToDbPayout copies reach the server.
		String requestJson = JsonHelper.tojson(addPayoutDb);
		Log.i("ChengXieApp", "saveExpenseInfo <--> request json: " + requestJson);

		StringEntity body = null;
		try {
			body = new StringEntity(requestJson, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ApiResponse<String> responseResult = null;
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		// The Content-Type header declares the body as JSON; every POST method here repeats the
		// same pair of addHeader and setBodyEntity calls.
		requestParams.addHeader("Content-Type", "application/json");
		requestParams.setBodyEntity(body);

		try{
			String responseJson = execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/expense/save", requestParams);
			Log.i("ChengXieApp", "saveExpenseInfo <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 查询个人费用列表
	 */
	public ApiResponse<UserExpInfo> getUserExpList(int pageIndex, int communeId, int status) {
		ApiResponse<UserExpInfo> responseResult = null;
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();

		// All three int arguments become decimal text; for example, pageIndex 2, communeId 15 and
		// status 0 produce the values "2", "15" and "0".
		requestParams.addQueryStringParameter("pageIndex", String.valueOf(pageIndex));
		requestParams.addQueryStringParameter("communeId", String.valueOf(communeId));
		requestParams.addQueryStringParameter("status", String.valueOf(status));

		try{
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/userExpList", requestParams);
			Log.i("ChengXieApp", "getUserExpList <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<UserExpInfo>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获取关注人的费用列表
	 */
	public ApiResponse<AttentionExpInfo> getAttentionExpList(String memberId, String pageIndex, String communeId, String status) {
		ApiResponse<AttentionExpInfo> responseResult = null;
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		// Unlike getUserExpList, these values arrive as strings and are passed through unchanged,
		// so their formatting is entirely up to the caller.
		requestParams.addQueryStringParameter("memberId", memberId);
		requestParams.addQueryStringParameter("pageIndex", pageIndex);
		requestParams.addQueryStringParameter("communeId", communeId);
		requestParams.addQueryStringParameter("status", status);


		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/memberExpList", requestParams);
			Log.i("ChengXieApp", "getAttentionExpList <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<AttentionExpInfo>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Fetches member metadata from a commune path rather than an expense path, and logs the
	 * requested memberId before the call.
	 */
	public ApiResponse<MemberMeta> getMemberMeta(String memberId) {
		Log.i("ChengXieApp", "getMemberMeta <--> request memberId: " + memberId);
		ApiResponse<MemberMeta> responseResult = null;
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("memberId", memberId);

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/getMemberMeta", requestParams);
			Log.i("ChengXieApp", "getMemberMeta <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<MemberMeta>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	public ApiResponse<CommuneExpense> getCommuneExpList(String communeId, String pageIndex){
		ApiResponse<CommuneExpense> responseResult = null;
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		// The commune id travels under the query key "id", not "communeId" as in the per-user list
		// and statistics calls.
		requestParams.addQueryStringParameter("id", communeId);
		requestParams.addQueryStringParameter("pageIndex", pageIndex);

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/communeExpList", requestParams);
			Log.i("ChengXieApp", "getCommuneExpList <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<CommuneExpense>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Cancels an expense by posting a CancelExpense that carries only its id, and binds the
	 * server's payload as an Integer.
	 */
	public ApiResponse<Integer> cancelExpense(long expenseId) {
		ApiResponse<Integer> responseResult = null;
		//请求Body实体
		CancelExpense cancelExpense = new CancelExpense();
		cancelExpense.setId(expenseId);



		String requestJson = JsonHelper.tojson(cancelExpense);
		Log.i("ChengXieApp", "cancelExpense <--> request json: " + requestJson);

		StringEntity body = null;
		try {
			body = new StringEntity(requestJson, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addHeader("Content-Type", "application/json");
		requestParams.setBodyEntity(body);

		try {
			String responseJson = execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/expense/cancel",
					requestParams);
			Log.i("ChengXieApp", "cancelExpense <--> response json: " + responseJson);
			// A caught failure leaves the result null, so callers cannot tell a network error from
			// an unparsable reply.
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<Integer>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Posts the reply object as given, with no conversion step, so every property Jackson
	 * serializes from ExpenseReply is sent.
	 */
	public ApiResponse<String> expenseReply(ExpenseReply expenseReply){
		String requestJson = JsonHelper.tojson(expenseReply);
		StringEntity body = null;
		Log.i("ChengXieApp", "expenseReply <--> request json: " + requestJson);
		try {
			body = new StringEntity(requestJson, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addHeader("Content-Type", "application/json");
		requestParams.setBodyEntity(body);
		// Still null when the try begins, so a caught failure returns null just as in the other
		// methods.
		ApiResponse<String> responseResult = null;
		try {
			String responseJson = execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/expense/reply",
					requestParams);
			Log.i("ChengXieApp", "expenseReply <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	/**
	 * Takes no arguments, so the only request data is the shared header parameters.
	 */
	public ApiResponse<LatestUserFeedback> getLatestUserFeedback(){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		ApiResponse<LatestUserFeedback> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/latestUserMsg",
					requestParams);

			Log.i("ChengXieApp", "getLatestUserFeedback <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<LatestUserFeedback>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;

	}

	/**
	 * Binds into ApiListResponse, whereas getLatestCommuneFeedback binds the same element type as
	 * an ApiResponse holding an ArrayList. Each type reference has to match the JSON that its own
	 * endpoint returns.
	 */
	public ApiListResponse<LatestUserFeedback> getLatestAttentionFeedback(String userId){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("id", userId);
		ApiListResponse<LatestUserFeedback> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/latestAttentionFeedback",
					requestParams);

			Log.i("ChengXieApp", "getLatestAttentionFeedback <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiListResponse<LatestUserFeedback>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	public ApiResponse<ArrayList<LatestUserFeedback>> getLatestCommuneFeedback(String communeId){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("id", communeId);
		ApiResponse<ArrayList<LatestUserFeedback>> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/latestCommuneFeedback",
					requestParams);

			Log.i("ChengXieApp", "getLatestCommuneFeedback <--> response json: " + responseJson);
			// The nested generics survive binding because the TypeReference captures
			// ArrayList<LatestUserFeedback> as well as the outer wrapper.
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<ArrayList<LatestUserFeedback>>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Reads an expense from /expense/detail4Commune into CommuneExpDetail, while
	 * getPersonalExpDetail sends the same "id" key to /expense/detailShow and gets an
	 * ExpenseDetail.
	 */
	public ApiResponse<CommuneExpDetail> getCommuneExpDetail(String expenseId){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("id", expenseId);
		ApiResponse<CommuneExpDetail> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/detail4Commune",
					requestParams);
			Log.i("ChengXieApp", "getCommuneExpDetail <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<CommuneExpDetail>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;

	}

	public ApiResponse<InvoiceDetail> getInvoiceDetail(String expenseId, int needFeedBackInfo){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("id", expenseId);
		// needFeedBackInfo is a numeric flag sent as text; for example, 1 becomes "1".
		requestParams.addQueryStringParameter("needFeedBackInfo", String.valueOf(needFeedBackInfo));
		ApiResponse<InvoiceDetail> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/invoiceDetail",
					requestParams);
			Log.i("ChengXieApp", "getInvoiceDetail <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<InvoiceDetail>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}



	public ApiResponse<ExpenseDetail> getPersonalExpDetail(String expenseId){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("id", expenseId);
		ApiResponse<ExpenseDetail> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/detailShow",
					requestParams);
			Log.i("ChengXieApp", "getPersonalExpDetail <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<ExpenseDetail>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * This call and the next two statistics calls add no parameters of their own and declare the
	 * payload as a plain String, so any structure inside it is left to the caller.
	 */
	public ApiResponse<String> getUserExpByQry(){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		ApiResponse<String> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/userExpQry4Statisitcs",
					requestParams);


			Log.i("ChengXieApp", "getUserExpByQry <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	public ApiResponse<String> getUserExpByMonth(){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		ApiResponse<String> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/userExpMonth4Statisitcs",
					requestParams);

			Log.i("ChengXieApp", "getUserExpByMonth <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	public ApiResponse<String> getUserExpSummary(){
		//设置请求参数项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		ApiResponse<String> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/queryUserExp4List",
					requestParams);


			Log.i("ChengXieApp", "getUserExpSummary <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Deletes an expense by posting an Expense whose only property set here is the id. Any other
	 * property is serialized with whatever default Expense gives it.
	 */
	public ApiResponse<?> deleteExpense(int expenseId){

		//请求对象实体数据
		Expense expense = new Expense();
		expense.setId(expenseId);

		String requestJson = JsonHelper.tojson(expense);
		StringEntity body = null;
		try {
			body = new StringEntity(requestJson, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ApiResponse<?> responseResult = null;
		Log.i("ChengXieApp", "deleteExpense <--> request json: " + requestJson);
		//设置请求属性项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addHeader("Content-Type", "application/json");
		requestParams.setBodyEntity(body);

		try {
			String responseJson = execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/expense/delete",
					requestParams);
			Log.i("ChengXieApp", "deleteExpense <--> response json: " + responseJson);
			// With the wildcard type there is no target class for the payload, so callers can read
			// the wrapper's own fields but get no typed data.
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<?>>() {
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * Statistics for one user. month and communeId are sent as decimal text; for example, month 3
	 * and communeId 12L give "3" and "12".
	 */
	public ApiResponse<ExpStatisitcs> getUserExpStatisitcs(int month, long communeId){
		//设置请求属性项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("month", month + "");
		requestParams.addQueryStringParameter("communeId", communeId + "");
		ApiResponse<ExpStatisitcs> responseResult = null;

		try{
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/userExpStatisitcs",
					requestParams);
			Log.i("ChengXieApp", "getUserExpStatisitcs <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<ExpStatisitcs>>() {});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}
	/**
	 * Same parameters and result type as getUserExpStatisitcs; the two calls differ only in the
	 * endpoint path.
	 */
	public ApiResponse<ExpStatisitcs> getCommuneExpStatisitcs(int month, long communeId){
		//设置请求属性项
		RequestParams requestParams = ChengXieApp.getRequestHeader();
		requestParams.addQueryStringParameter("month", month + "");
		requestParams.addQueryStringParameter("communeId", communeId + "");
		ApiResponse<ExpStatisitcs> responseResult = null;

		try {
			String responseJson = execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/expense/communeExpStatisitcs",
					requestParams);
			Log.i("ChengXieApp", "getCommuneExpStatisitcs <--> response json: " + responseJson);
			responseResult = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<ExpStatisitcs>>() {});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseResult;
	}
	
	/**
	 * Copies eleven properties one by one from AddPayout to AddPayoutDb. A property added to
	 * AddPayout is not sent by saveExpenseInfo until a copy line for it is added here too.
	 */
	private AddPayoutDb ConvertToDbPayout(AddPayout addPayout){
		AddPayoutDb addPayoutDb = new AddPayoutDb();

		addPayoutDb.setId(addPayout.getId());
		addPayoutDb.setAddress(addPayout.getAddress());
		addPayoutDb.setCategoryId(addPayout.getCategoryId());
		addPayoutDb.setCommuneId(addPayout.getCommuneId());
		addPayoutDb.setExpenseAmount(addPayout.getExpenseAmount());
		addPayoutDb.setExpenseCause(addPayout.getExpenseCause());
		addPayoutDb.setExpenseTime(addPayout.getExpenseTime());
		addPayoutDb.setProjectId(addPayout.getProjectId());
		addPayoutDb.setReceiverId(addPayout.getReceiverId());
		addPayoutDb.setReceiverType(addPayout.getReceiverType());
		addPayoutDb.setInvoiceURLs(addPayout.getInvoiceURLs());
		
		return addPayoutDb;
	}
}
