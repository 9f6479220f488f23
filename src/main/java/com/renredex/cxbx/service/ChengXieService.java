/*
 * Handles session upkeep and usage logging on top of BaseService.execute. getLoginInfo reads the
 * first stored UserInfo row. refreshToken depends on it, posts the long token as JSON to
 * /token/refresh and, on a "200" response, writes the new token to the database and then to the
 * shared ChengXieApp.userInfo. pvLog posts an action name to /pvlog with its own header set and
 * discards the reply. Every checked exception here is printed and swallowed rather than thrown to
 * the caller.
 */
package com.renredex.cxbx.service;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.core.services.BaseService;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.model.PvLog;
import com.renredex.cxbx.model.RefreshToken;
import com.renredex.cxbx.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class ChengXieService extends BaseService {

	/**
	 * Returns the first UserInfo row, or null when the table is empty or the query throws
	 * DbException.
	 */
	public UserInfo getLoginInfo() {
		UserInfo userInfo = null;
		try {
			userInfo = ChengXieApp.dbUtils.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Swaps the stored long token for a new short token, then saves it to the database and to
	 * ChengXieApp.userInfo. Returns null when no user is stored. On HTTP, IO or database errors, or
	 * an answer without a new token, it returns whatever response had been parsed by then.
	 */
	public ApiResponse<String> refreshToken() {
		UserInfo userInfo = getLoginInfo();
		if (userInfo == null) {
			return null;
		}
		RefreshToken refreshToken = new RefreshToken();
		refreshToken.setLongToken(userInfo.getLongToken());
		StringEntity body = null;
		String jsonBody = JsonHelper.tojson(refreshToken);

		Log.e("ChengXieApp", "refreshToken <--> request sent");

		try {
			body = new StringEntity(jsonBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String responseJson = "";
		ApiResponse<String> responseBody = null;
		// Starts from the shared header set from getRequestHeader; Content-Type is added so the
		// server reads the body as JSON.
		RequestParams params = ChengXieApp.getRequestHeader();
		params.addHeader("Content-Type", "application/json");
		params.setBodyEntity(body);
		try {
			responseJson = this.execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/token/refresh", params);
			Log.e("ChengXieApp", "refreshToken <--> response received");
			// The anonymous TypeReference subclass keeps the generic String result type, so
			// Jackson fills getResult with the token text.
			responseBody = JsonHelper.convert(responseJson, new TypeReference<ApiResponse<String>>() {
			});
			// A body that is not the envelope, or a refusal without a new token, keeps the stored token.
			if (responseBody == null || responseBody.getResult() == null || !"200".equals(responseBody.getCode())) {
				return responseBody;
			}

			String newToken = responseBody.getResult();

			userInfo.setToken(newToken);

			// setToken has already changed the local object, so a DbException here skips the next
			// line and leaves ChengXieApp.userInfo holding the object it had before.
			ChengXieApp.dbUtils.saveOrUpdate(userInfo);

			ChengXieApp.userInfo = userInfo;

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return responseBody;
	}
	
	/**
	 * Posts a PvLog whose action is method and returns null in every case, since responseBody is
	 * never assigned and the server reply from execute is dropped.
	 */
	public ApiResponse<?> pvLog(String method) {
		PvLog pvLog = new PvLog();
		pvLog.setAction(method);
		StringEntity body = null;
		String jsonBody;
		try {
			jsonBody = JsonHelper.tojson(pvLog);
			Log.i("ChengXieApp", "pvLog <--> request body: " + jsonBody);
			body = new StringEntity(jsonBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ApiResponse<?> responseBody = null;
		// Uses getPvLogHeader rather than getRequestHeader, so page-view logs carry their own
		// header set.
		RequestParams params = ChengXieApp.getPvLogHeader();
		params.addHeader("Content-Type", "application/json");
		params.setBodyEntity(body);
		try {
			this.execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/pvlog", params);
			Log.e("ChengXieApp", "pvLog <--> response action: " + method);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseBody;
	}

}
