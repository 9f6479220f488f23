/*
 * Wraps the settings endpoints of the API. Each method takes request params from
 * ChengXieApp.getRequestHeader() and calls execute against ApiUrl.API_DOMAIN with a fixed or
 * caller-given path. execute hands back the response body as a String, which is logged and then
 * turned into an ApiResponse. settingFeedback posts a JSON body, while the three GET methods first
 * check connectivity and show a toast instead of calling when offline. HttpException and
 * IOException are printed and swallowed, so callers never see an exception. They get null from
 * settingFeedback, or an ApiResponse with no fields set from the others.
 */
package com.renredex.cxbx.service;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.model.QA;
import com.renredex.cxbx.model.SettingContents;
import com.renredex.cxbx.model.SettingFeedback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class SettingService extends ChengXieService {
    
    public SettingService(){}
    
    /**
     * Serializes the feedback model with JsonHelper and posts it as a UTF-8 JSON body to
     * /setting/feedback. It has no connectivity check, and it returns null when execute throws, so
     * callers must null-check the result.
     */
    public ApiResponse settingFeedback(SettingFeedback settingFeedback){
    	ApiResponse apiResponse = null;
    	String reqData = JsonHelper.tojson(settingFeedback);
		Log.i("ChengXieApp", "feedback <--> request json: " + reqData);
		StringEntity entity = null;
		try {
			entity = new StringEntity(reqData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams param = ChengXieApp.getRequestHeader();
		param.addHeader("Content-Type", "application/json");
		param.setBodyEntity(entity);
		try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/setting/feedback", param);
    		Log.i("ChengXieApp", "settingFeedback <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    public ApiResponse<SettingContents> settingContents() {
    	// Starts as an empty response so that the offline branch and both exception paths return a
    	// non-null object whose fields are unset.
    	ApiResponse<SettingContents> apiResponse = new ApiResponse<SettingContents>();
		// When offline, shows a long toast from the app context and returns the empty response
		// without sending any request.
		if(!HttpUtils.isNetworkConnected(ChengXieApp.mContext)) {
			ToastUtils.showLong(ChengXieApp.mContext, R.string.toast_no_network_connected);
			return apiResponse;
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/setting/contents", param);
    		Log.i("ChengXieApp", "settingContents <--> response json: " + json);
    		// The anonymous TypeReference keeps the generic argument, so Jackson decodes the
    		// result as SettingContents rather than an untyped map.
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<SettingContents>>(){});
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Fetches whatever path the caller passes, relative to API_DOMAIN, and hands back the body
     * undecoded as the result string. For example, an agreement page path yields that page's raw
     * text.
     */
    public ApiResponse<String> usageAgreement(String url) {
    	ApiResponse<String> apiResponse = new ApiResponse<String>();
		if(!HttpUtils.isNetworkConnected(ChengXieApp.mContext)) {
			ToastUtils.showLong(ChengXieApp.mContext, R.string.toast_no_network_connected);
			return apiResponse;
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, url, param);
    		Log.i("ChengXieApp", "usageAgreement <--> response json: " + json);
    		// The body is not parsed as JSON, so a success envelope is built by hand: code "200",
    		// an empty message and the raw body as result. Any body execute returns is therefore
    		// reported with code "200".
    		apiResponse = new ApiResponse<String>();
    		apiResponse.setCode("200");
    		apiResponse.setMessage("");
    		apiResponse.setResult(json);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Loads the Q&A list from /setting/qa, with the same offline toast and empty-response fallback
     * as settingContents.
     */
    public ApiResponse<ArrayList<QA>> settingQA() {
    	ApiResponse<ArrayList<QA>> apiResponse = new ApiResponse<ArrayList<QA>>();
		if(!HttpUtils.isNetworkConnected(ChengXieApp.mContext)) {
			ToastUtils.showLong(ChengXieApp.mContext, R.string.toast_no_network_connected);
			return apiResponse;
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/setting/qa", param);
    		Log.i("ChengXieApp", "settingQA <--> response json: " + json);
    		// The nested TypeReference lets Jackson build an ArrayList of QA objects for the
    		// result, not a list of maps.
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<ArrayList<QA>>>(){});
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
}
