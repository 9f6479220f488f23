/*
 * Client calls for the user and account endpoints: login by phone code or WeChat id, verification
 * codes, profile reads and updates, phone binding, QR codes, logout, token refresh, following
 * members and listing receivers for a commune. Each network method takes params from
 * ChengXieApp.getRequestHeader() and adds query parameters or a UTF-8 JSON body serialized from a
 * small model object. It then calls execute against ApiUrl.API_DOMAIN, logs the raw body and
 * converts it with JsonHelper into an ApiResponse or ApiListResponse. HttpException and
 * IOException are printed and swallowed, so each network method returns null on failure and
 * callers must check for it. getUserId alone reads the local database instead of the network.
 */
package com.renredex.cxbx.service;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.model.AddAttention;
import com.renredex.cxbx.model.FillInfo;
import com.renredex.cxbx.model.Login;
import com.renredex.cxbx.model.Receiver;
import com.renredex.cxbx.model.UpdateName;
import com.renredex.cxbx.model.UpdateReceiver;
import com.renredex.cxbx.model.UsageProtocol;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.model.UserInformation;
import com.renredex.cxbx.model.WechatLogin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UserService extends ChengXieService {

	public UserService(){
    	
    }

	/**
	 * Reads the first stored UserInfo row through ChengXieApp.dbUtils and returns its id. It
	 * returns -1 both when no row exists and when the query throws a DbException, so callers
	 * cannot tell these cases apart.
	 */
	public int getUserId() {
		int userId = -1;
		try {
			UserInfo userInfo = ChengXieApp.dbUtils.findFirst(UserInfo.class);
			if (null != userInfo) {
				userId = userInfo.getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userId;
	}
	
	/**
	 * Posts mobile and verifyCode as a Login JSON body to /user/login and decodes the reply as a
	 * UserInfo envelope. The result is not stored here, so getUserId only finds a user once a
	 * caller saves it to the database.
	 */
	public ApiResponse<UserInfo> login(String phoneNumber, String verifyCode){
    	Login login = new Login();
    	login.setMobile(phoneNumber);
    	login.setVerifyCode(verifyCode);
    	StringEntity entity = null;
		try {
    		// Serialization sits inside the try, but only UnsupportedEncodingException from the
    		// StringEntity constructor is caught here.
    		String reqJson = JsonHelper.tojson(login);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
		param.addHeader("Content-Type", "application/json");
		param.setBodyEntity(entity);
		ApiResponse<UserInfo> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/login", param);
    		Log.i("ChengXieApp", "login <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<UserInfo>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
	
	/**
	 * Logs in with a WeChat openId and nickName posted to /user/wxLogin. The reply uses the same
	 * UserInfo envelope as login, so callers can handle both login paths alike.
	 */
	public ApiResponse<UserInfo> loginByWechat(String openId, String nickName){
		WechatLogin wechatLogin = new WechatLogin();
		wechatLogin.setOpenId(openId);
		wechatLogin.setNickName(nickName);
		StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(wechatLogin);
			// Logs the request body before it is sent, so a failed call still shows what was
			// submitted.
			Log.i("ChengXieApp", "loginByWechat <--> request body: " + reqJson);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
		param.addHeader("Content-Type", "application/json");
		param.setBodyEntity(entity);
		ApiResponse<UserInfo> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/wxLogin", param);
    		Log.i("ChengXieApp", "loginByWechat <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<UserInfo>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
	}
	
	/**
	 * Sends the phone number as the "mobile" query parameter of a GET to /user/sendVerifyCode. The
	 * result is decoded as a plain String payload.
	 */
	public ApiResponse<String> getVerifyCode(String phoneNumber){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	ApiResponse<String> apiResponse = null;
    	// The parameter must be added before execute is called, since the request is built from
    	// these params.
    	param.addQueryStringParameter("mobile", phoneNumber);
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/user/sendVerifyCode", param);
    		Log.i("ChengXieApp", "getVerifyCode <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Verifies a code by posting mobile and verifyCode to /user/checkVerifyCode. It reuses the
     * UpdateReceiver model because that model carries both fields, and the reply is decoded as
     * UserInfo.
     */
    public ApiResponse<UserInfo> checkVerifyCode(String phoneNumber, String verifyCode){
    	UpdateReceiver updateReceiver = new UpdateReceiver();
    	updateReceiver.setMobile(phoneNumber);
    	updateReceiver.setVerifyCode(verifyCode);
    	StringEntity entity = null;
		try {
			String reqJson = JsonHelper.tojson(updateReceiver);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
		param.addHeader("Content-Type", "application/json");
		param.setBodyEntity(entity);
		ApiResponse<UserInfo> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/checkVerifyCode", param);
    		Log.i("ChengXieApp", "checkVerifyCode <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<UserInfo>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		return apiResponse;
    }
    
    /**
     * Posts nickName and an icon URL, wrapped in FillInfo, to /user/updateInfo. updateName uses
     * the same endpoint but sends only nickName. The wildcard result type leaves the payload
     * undecoded to any model.
     */
    public ApiResponse<?> fillPersonalInfo(String name, String url){
    	FillInfo fillInfo = new FillInfo();
    	fillInfo.setNickName(name);
    	fillInfo.setIcon(url);
    	StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(fillInfo);
			Log.i("ChengXieApp", "fillPersonalInfo <--> request body: " + reqJson);
			entity = new StringEntity(reqJson,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
		// Marks the body as JSON through setContentType. login, loginByWechat, checkVerifyCode and
		// refreshToken do the same with addHeader("Content-Type", ...).
		param.setContentType("application/json");
		param.setBodyEntity(entity);
		ApiResponse<?> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/updateInfo", param);
    		Log.i("ChengXieApp", "fillPersonalInfo <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<?>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Fetches the current user's profile with a GET that carries only the header params and
     * decodes it as UserInformation.
     */
    public ApiResponse<UserInformation> getUserInfo(){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	ApiResponse<UserInformation> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/user/getUserInfo", param);
    		Log.i("ChengXieApp", "getUserInfo <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<UserInformation>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Binds a phone by posting mobile and verifyCode, reusing the Login model as the body, to
     * /user/bindMobile. The params are fetched first, but the body is attached only after
     * serialization, just before execute.
     */
    public ApiResponse<String> bindPhone(String mobile, String verifyCode){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	Login login = new Login();
    	login.setMobile(mobile);
    	login.setVerifyCode(verifyCode);
    	StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(login);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		param.setContentType("application/json");
		param.setBodyEntity(entity);
    	ApiResponse<String> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/bindMobile", param);
    		Log.i("ChengXieApp", "bindPhone <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Requests a QR code of the given type from /getQRCode, which sits outside the /user prefix.
     * The int becomes a decimal query value, so type 2 is sent as type=2.
     */
    public ApiResponse<String> getQRCode(int type){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	param.addQueryStringParameter("type", String.valueOf(type));
    	ApiResponse<String> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/getQRCode", param);
    		Log.i("ChengXieApp", "getQRCode <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Calls GET /user/logout and converts the body with ApiResponse.class, so no generic result
     * type is resolved.
     */
    public ApiResponse logOut(){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	ApiResponse apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/user/logout", param);
    		Log.i("ChengXieApp", "logOut <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, ApiResponse.class);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Puts the long token into an otherwise new UserInfo and posts its JSON to /token/refresh. The
     * body therefore carries longToken plus any other fields JsonHelper writes for unset values.
     * The reply's result is decoded as a String.
     */
    public ApiResponse<String> refreshToken(String longToken) {
    	UserInfo userInfo = new UserInfo();
    	userInfo.setLongToken(longToken);
    	String reqJson = JsonHelper.tojson(userInfo);
		StringEntity entity = null;
		try {
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams param = ChengXieApp.getRequestHeader();
		param.addHeader("Content-Type", "application/json");
		param.setBodyEntity(entity);
		ApiResponse<String> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/token/refresh", param);
    		Log.i("ChengXieApp", "refreshToken <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Changes only the nickname, wrapped in an UpdateName body, through the same /user/updateInfo
     * endpoint that fillPersonalInfo uses.
     */
    public ApiResponse<?> updateName(String nickName){
    	UpdateName updateName = new UpdateName();
    	updateName.setNickName(nickName);
    	StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(updateName);
			Log.i("ChengXieApp", "updateName <--> request body: " + reqJson);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	RequestParams param = ChengXieApp.getRequestHeader();
		param.setContentType("application/json");
		param.setBodyEntity(entity);
		ApiResponse<?> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/updateInfo", param);
    		Log.i("ChengXieApp", "updateName <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<?>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    public ApiResponse<UsageProtocol> getUsageProtocol(){
    	RequestParams param = ChengXieApp.getRequestHeader();
    	ApiResponse<UsageProtocol> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN, "/user/prepare", param);
    		Log.i("ChengXieApp", "getUsageProtocol <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<UsageProtocol>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Follows a member: memberId is set as attentionId in an AddAttention JSON body and posted to
     * /user/addAttention.
     */
    public ApiResponse<String> addAttention(long memberId){
    	AddAttention addAttention = new AddAttention();
    	addAttention.setAttentionId(memberId);
    	Log.i("ChengXieApp", "addAttention <--> request memberId: " + memberId);
    	StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(addAttention);
			Log.i("ChengXieApp", "addAttention <--> request body: " + reqJson);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams param = ChengXieApp.getRequestHeader();
		param.setContentType("application/json");
		param.setBodyEntity(entity);
		ApiResponse<String> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/addAttention", param);
    		Log.i("ChengXieApp", "getMemberMeta <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Unfollows a member with the same AddAttention body as addAttention. Only the path,
     * /user/removeAttention, differs.
     */
    public ApiResponse<String> removeAttention(long memberId){
    	AddAttention addAttention = new AddAttention();
    	addAttention.setAttentionId(memberId);
    	Log.i("ChengXieApp", "addAttention <--> request memberId: " + memberId);
    	StringEntity entity = null;
		try {
    		String reqJson = JsonHelper.tojson(addAttention);
			Log.i("ChengXieApp", "addAttention <--> request body: " + reqJson);
			entity = new StringEntity(reqJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams param = ChengXieApp.getRequestHeader();
		param.setContentType("application/json");
		param.setBodyEntity(entity);
		ApiResponse<String> apiResponse = null;
    	try {
    		String json = execute(HttpRequest.HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/removeAttention", param);
    		Log.i("ChengXieApp", "getMemberMeta <--> response json: " + json);
    		apiResponse = JsonHelper.convert(json, new TypeReference<ApiResponse<String>>(){});
    	} catch (HttpException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return apiResponse;
    }
    
    /**
     * Lists receivers for a commune, sending the id as a query value, e.g. communeId 12 becomes
     * communeId=12.
     */
    public ApiListResponse<Receiver> getReceivers(long communeId) {
		RequestParams param = ChengXieApp.getRequestHeader();
		param.addQueryStringParameter("communeId", String.valueOf(communeId));
		ApiListResponse<Receiver> apiResponse = null;
		try {
			String json = execute(HttpRequest.HttpMethod.GET, ApiUrl.API_DOMAIN,
					"/user/getReceivers", param);
			Log.i("ChengXieApp", "getReceivers <--> response json: " + json);
			// Decodes into ApiListResponse with Receiver as the element type, not the
			// single-object ApiResponse used elsewhere.
			apiResponse = JsonHelper.convert(json,
					new TypeReference<ApiListResponse<Receiver>>() {
					});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return apiResponse;
	}
}
