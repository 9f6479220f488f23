/*
 * Wraps the server's commune endpoints in blocking Java methods. Each method builds one request,
 * sends it and turns the reply text into an ApiResponse or ApiListResponse. Every method starts
 * from the RequestParams returned by ChengXieApp.getRequestHeader(). It then adds the commune id
 * or other scalars as query or form parameters, or serializes a model with JsonHelper.tojson into
 * a UTF-8 JSON body, and passes the result to the inherited execute with ApiUrl.API_DOMAIN and an
 * endpoint path. The reply is logged and parsed with JsonHelper.convert, using a Jackson
 * TypeReference where a generic payload type must survive erasure. HttpException and IOException
 * are caught and printed inside each method, so a caller sees failure only as the return value:
 * null everywhere except getCommuneIndexInfo, which returns an empty response.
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
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.model.AddCategory;
import com.renredex.cxbx.model.AddMember;
import com.renredex.cxbx.model.AddProject;
import com.renredex.cxbx.model.CandidateMember;
import com.renredex.cxbx.model.Category;
import com.renredex.cxbx.model.ChangeChairman;
import com.renredex.cxbx.model.CommuneDetail;
import com.renredex.cxbx.model.CommuneIndexInfo;
import com.renredex.cxbx.model.CommuneInfo;
import com.renredex.cxbx.model.CreateCommune;
import com.renredex.cxbx.model.ExpenseReply;
import com.renredex.cxbx.model.F2fJoinResponse;
import com.renredex.cxbx.model.JoinRequest;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.model.QuitCommune;
import com.renredex.cxbx.model.RejectJoin;
import com.renredex.cxbx.model.UpdateCategory;
import com.renredex.cxbx.model.UpdateCommuneCommentName;
import com.renredex.cxbx.model.UpdateCommuneName;
import com.renredex.cxbx.model.UpdateMsgNotifyMode;
import com.renredex.cxbx.model.UpdateNotice;
import com.renredex.cxbx.model.UpdateProjectInfo;
import com.renredex.cxbx.model.UpdateReceiver;
import com.renredex.cxbx.model.UpdateStatus;
import com.renredex.cxbx.model.UpdateTopFlag;
import com.renredex.cxbx.model.UpdateUserCommentName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Every request goes through the execute method inherited from ChengXieService, called with an
 * HTTP method, the API domain, a path and the prepared params. Its checked HttpException and
 * IOException are handled locally in each method rather than passed to callers. The class declares
 * no fields and no method here calls another, so the calls have no required order.
 */
public class CommuneService extends ChengXieService {

    /**
     * Fetches /commune/index with a GET and no extra parameters. Unlike every other method in this
     * class, it checks connectivity first and starts from a freshly constructed ApiResponse
     * instead of null. As a result, no network, an HttpException and an IOException all return a
     * non-null response that holds nothing parsed from the server. Only the no-network case shows
     * a toast to the user.
     */
    public ApiResponse<CommuneIndexInfo> getCommuneIndexInfo() {
        ApiResponse<CommuneIndexInfo> result = new ApiResponse<>();

        // Returning here means nothing is built or sent while offline. The toast uses the
        // application-level context held in ChengXieApp, not a caller-supplied one.
        if (!HttpUtils.isNetworkConnected(ChengXieApp.mContext)) {
            ToastUtils.showLong(ChengXieApp.mContext, R.string.toast_no_network_connected);
            return result;
        }

        // The parameters added by later methods are layered onto what getRequestHeader returns;
        // this method adds none, so only those headers go out.
        RequestParams params = ChengXieApp.getRequestHeader();

        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/index", params);
            Log.i("ChengXieApp", "getCommuneIndexInfo <--> response json: " + jsonModel);
            // The anonymous TypeReference subclass records the full generic type at runtime, so
            // the payload is bound to CommuneIndexInfo instead of being lost to erasure.
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<CommuneIndexInfo>>() {
                    });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        }

        // If execute or convert throws one of the caught exceptions, the assignment above is
        // skipped and the empty response created at the start is returned.
        return result;
    }

    /**
     * Serializes the caller's CreateCommune model as the JSON body of a POST to /commune/create
     * and reads the reply's payload as a Long. A caught HttpException or IOException leaves the
     * result null, so callers must check for null before reading it.
     */
    public ApiResponse<Long> createCommune(CreateCommune model) {
        ApiResponse<Long> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;
        try {
            String jsonModel = JsonHelper.tojson(model);
            Log.i("ChengXieApp", "createCommune <--> request body: " + jsonModel);
            // StringEntity declares UnsupportedEncodingException, but UTF-8 is a charset every
            // Java platform is required to support. This catch therefore satisfies the compiler
            // rather than handling a case expected at runtime; the same holds for every identical
            // catch below.
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Declares the body as JSON to match the serialized model attached on the next line.
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/create", params);
            Log.i("ChengXieApp", "createCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<Long>>() {
                    });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the quick code to /commune/f2fCreate, wrapped in a ChangeChairman model with only its
     * quick code set. changeBoss uses the same model but sets only the chairman id. The reply
     * payload is read as an ArrayList of Member, and a caught failure returns null.
     */
    public ApiResponse<ArrayList<Member>> createCommuneByQuickCode(String quickCode) {
        ApiResponse<ArrayList<Member>> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;
        ChangeChairman changeChairman = new ChangeChairman();
        changeChairman.setQuickCode(quickCode);

        try {
            String jsonModel = JsonHelper.tojson(changeChairman);
            Log.i("ChengXieApp", "createCommuneByQuickCode <--> request body: " + jsonModel);
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/f2fCreate", params);
            Log.i("ChengXieApp", "createCommuneByQuickCode <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<ArrayList<Member>>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * GETs /commune/f2fNewMembers with the quick code and the caller's current member ids, both as
     * query-string parameters, and parses an ApiListResponse of Member. curMemberIds is one string
     * formatted by the caller and is passed through unchanged. It is also logged at verbose level
     * under its own tag rather than the ChengXieApp tag used elsewhere.
     */
    public ApiListResponse<Member> f2fNewMembers(String quickCode, String curMemberIds) {
        ApiListResponse<Member> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("quickCode", quickCode);
        params.addQueryStringParameter("curMemberIds", curMemberIds);

        Log.v("f2fNewMembers()", "curMemberIds: " + curMemberIds);


        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/f2fNewMembers", params);
            Log.i("ChengXieApp", "f2fNewMembers <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiListResponse<Member>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the quick code to /commune/f2fJoin in the same ChangeChairman wrapper as
     * createCommuneByQuickCode, so both endpoints receive a body of identical shape. The reply
     * payload is parsed as an F2fJoinResponse; null is returned on a caught failure.
     */
    public ApiResponse<F2fJoinResponse> joinCommuneByQuickCode(String quickCode) {
        ApiResponse<F2fJoinResponse> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;
        ChangeChairman changeChairman = new ChangeChairman();
        changeChairman.setQuickCode(quickCode);

        try {
            String jsonModel = JsonHelper.tojson(changeChairman);
            Log.i("ChengXieApp", "joinCommuneByQuickCode <--> request body: " + jsonModel);
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/f2fJoin", params);
            Log.i("ChengXieApp", "joinCommuneByQuickCode <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<F2fJoinResponse>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes the list of mobile numbers as a bare JSON array and posts it to
     * /commune/listCandidateMembers. For example, a list of two strings becomes a two-element
     * array of strings, in the list's own order. Nothing here removes duplicates or rejects an
     * empty list, which is sent as []. The reply carries one CandidateMember payload.
     */
    public ApiResponse<CandidateMember> getCandidateMembers(ArrayList<String> mobiles) {
        ApiResponse<CandidateMember> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;

        try {
            String jsonModel = JsonHelper.tojson(mobiles);
            Log.i("ChengXieApp", "getCandidateMembers <--> request body: " + jsonModel);
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/listCandidateMembers", params);
            Log.i("ChengXieApp", "getCandidateMembers <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<CandidateMember>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Combines member ids and mobile numbers into one AddMember body and posts it to
     * /commune/inviteJoin, with the commune id as a query parameter. Neither array is checked,
     * merged or deduplicated here. The reply is parsed with the raw ApiResponse class, so any
     * payload has no declared type.
     */
    public ApiResponse inviteJoinCommune(String communeId, long[] memberIds, String[] memberMobiles) {
        ApiResponse result = null;

        AddMember addMember = new AddMember();
        addMember.setMemberIds(memberIds);
        addMember.setMobiles(memberMobiles);
        // Serialized outside any try block, because tojson is used here without a checked
        // exception to catch.
        String jsonModel = JsonHelper.tojson(addMember);

        Log.i("ChengXieApp", "inviteJoinCommune <--> response jsonModel: " + jsonModel);

        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);


        try {
            // jsonModel is reused: it held the request JSON until now and from here holds the
            // response text.
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/inviteJoin", params);
            Log.i("ChengXieApp", "inviteJoinCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a join application for one commune as a GET on /commune/applyJoin, with the id as a
     * query parameter and no body. The TypeReference has no type argument, so it parses the same
     * way as passing the raw ApiResponse class.
     */
    public ApiResponse applyJoinCommune(String communeId) {
        ApiResponse result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/applyJoin", params);
            Log.i("ChengXieApp", "applyJoinCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * GETs /commune/search with the search key as a query parameter and binds the payload to a
     * List of CommuneDetail. The key is not trimmed or checked for emptiness here. A caught
     * failure returns null rather than an empty list.
     */
    public ApiResponse<List<CommuneDetail>> searchCommune(String key) {
        ApiResponse<List<CommuneDetail>> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("key", key);
        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/search", params);
            Log.i("ChengXieApp", "searchCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<List<CommuneDetail>>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Lists the join requests of one commune from /commune/listJoinRequest as an ApiListResponse
     * of JoinRequest. The Long id is converted with String.valueOf(Object), so a null id is sent
     * as the text "null" instead of throwing here.
     */
    public ApiListResponse<JoinRequest> getJoinRequest(Long communeId) {
        ApiListResponse<JoinRequest> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", String.valueOf(communeId));
        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/listJoinRequest", params);
            Log.i("ChengXieApp", "getJoinRequest <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiListResponse<JoinRequest>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Approves a join request by posting its id to /commune/approveApplyJoin. The id is wrapped in
     * an UpdateReceiver model with only the id set, the same body shape acceptInviteJoin sends.
     * The reply is parsed with the raw ApiResponse class.
     */
    public ApiResponse approveJoin(long id) {
        ApiResponse result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;
        UpdateReceiver updateReceiver = new UpdateReceiver();
        updateReceiver.setId(id);

        try {
            String jsonModel = JsonHelper.tojson(updateReceiver);
            Log.i("ChengXieApp", "approveJoin <--> request body: " + jsonModel);
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/approveApplyJoin", params);
            Log.i("ChengXieApp", "approveJoin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Puts the int userId into the id field of a RejectJoin body, together with the comment, and
     * posts it to /commune/rejectApplyJoin. rejectInviteJoin builds the same model with a commune
     * id instead, so what the id means depends only on the endpoint.
     */
    public ApiResponse rejectJoin(int userId, String comment) {
        RejectJoin rj = new RejectJoin();
        rj.setId(userId);
        rj.setComment(comment);

        // The request JSON is built before the params so it can be logged first; jsonModel is
        // later overwritten with the response.
        String jsonModel = JsonHelper.tojson(rj);
        Log.i("ChengXieApp", "rejectJoin <--> request json: " + jsonModel);

        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/rejectApplyJoin", params);
            Log.i("ChengXieApp", "rejectJoin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts a single-id UpdateReceiver body to /commune/acceptInviteJoin, in the same shape
     * approveJoin uses for applications. A caught failure returns null.
     */
    public ApiResponse acceptInviteJoin(long id) {
        ApiResponse result = null;
        RequestParams params = ChengXieApp.getRequestHeader();

        StringEntity requestBody = null;
        UpdateReceiver updateReceiver = new UpdateReceiver();
        updateReceiver.setId(id);

        try {
            String jsonModel = JsonHelper.tojson(updateReceiver);
            Log.i("ChengXieApp", "acceptInviteJoin <--> request body: " + jsonModel);
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/acceptInviteJoin", params);
            Log.i("ChengXieApp", "acceptInviteJoin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Puts the int commune id into RejectJoin's id field with the comment and posts it to
     * /commune/rejectInviteJoin. The body has the same shape as rejectJoin's, but it carries a
     * commune id where rejectJoin carries a user id.
     */
    public ApiResponse rejectInviteJoin(int communeId, String comment) {
        RejectJoin rj = new RejectJoin();
        rj.setId(communeId);
        rj.setComment(comment);

        String jsonModel = JsonHelper.tojson(rj);
        Log.i("ChengXieApp", "rejectInviteJoin <--> request json: " + jsonModel);

        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/rejectInviteJoin", params);
            Log.i("ChengXieApp", "rejectInviteJoin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts a comment to /commune/addComment. The commune id goes in the query string, and the
     * comment is added with addBodyParameter as a form field, not as a JSON entity, so no JSON
     * content type is set. The reply payload is read as a String.
     */
    public ApiResponse<String> bossTalking(String communeId, String comment) {
        ApiResponse<String> result = null;

        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.addBodyParameter("comment", comment);

        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/addComment", params);
            Log.i("ChengXieApp", "bossTalking <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * GETs /commune/detail for one commune and binds the payload to CommuneDetail. The parameter
     * is a primitive long and cannot be null, so String.valueOf always yields a decimal number,
     * for example "42" for 42.
     */
    public ApiResponse<CommuneDetail> communeDetail(long communeId) {
        ApiResponse<CommuneDetail> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", String.valueOf(communeId));

        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/detail", params);
            Log.i("ChengXieApp", "communeDetail <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<CommuneDetail>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same request shape as communeDetail, a GET with the numeric id in the query, but
     * targets /commune/getInfo and binds the payload to CommuneInfo instead.
     */
    public ApiResponse<CommuneInfo> getCommuneInfo(long communeId) {
        ApiResponse<CommuneInfo> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", String.valueOf(communeId));

        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/commune/getInfo", params);
            Log.i("ChengXieApp", "communeDetail <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<CommuneInfo>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the member ids to /commune/removeMember as a JSON array, for example a list holding 7
     * and 9 becomes [7,9], with the commune id in the query. The id is converted by concatenation
     * with an empty string, so a null Long is sent as "null". The Content-Type here is added with
     * addHeader rather than setContentType.
     */
    public ApiResponse removeMember(Long communeId, ArrayList<Long> list) {
        String jsonModel = JsonHelper.tojson(list);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse result = null;

        RequestParams requestParams = ChengXieApp.getRequestHeader();
        // The JSON content type must accompany the array body so it is not read as form data.
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.setBodyEntity(stringEntity);
        requestParams.addQueryStringParameter("communeId", communeId + "");

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/removeMember", requestParams);
            Log.i("ChengXieApp", "removeMember <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * GETs /getQRCode, which sits at the root of the API domain rather than under /commune. The
     * commune id and the int type go in the query string; type is sent as its decimal text, for
     * example 1 becomes "1", and no range check is applied to it here. The reply payload is read
     * as a String.
     */
    public ApiResponse<String> getCommuneQRCode(String communeId, int type) {
        ApiResponse<String> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.addQueryStringParameter("type", String.valueOf(type));
        try {
            String jsonModel = this.execute(HttpMethod.GET, ApiUrl.API_DOMAIN, "/getQRCode", params);
            Log.i("ChengXieApp", "getCommuneQRCode <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Renames a commune by posting an UpdateCommuneName body to /commune/updateName. The body
     * holds only the new name; the commune id travels in the query string. The reply is parsed
     * with the raw ApiResponse class.
     */
    public ApiResponse updateCommuneName(String communeId, String name) {
        UpdateCommuneName updateCommuneName = new UpdateCommuneName();
        updateCommuneName.setName(name);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateCommuneName);
        Log.i("ChengXieApp", "updateCommuneName <--> request body: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.addQueryStringParameter("communeId", communeId);
        params.setBodyEntity(requestBody);

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateName", params);
            Log.i("ChengXieApp", "updateCommuneName <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts an UpdateCommuneCommentName body to /user/updateCommentName. Unlike the /commune
     * methods, this one puts the commune id inside the JSON body next to the comment name and adds
     * no communeId query parameter. A caught failure returns null.
     */
    public ApiResponse updateCommuneCommentName(long communeId, String name) {
        UpdateCommuneCommentName updateCommuneCommentName = new UpdateCommuneCommentName();
        updateCommuneCommentName.setCommuneId(communeId);
        updateCommuneCommentName.setCommentName(name);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateCommuneCommentName);
        Log.i("ChengXieApp", "updateCommuneCommentName <--> request body: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/user/updateCommentName", params);
            Log.i("ChengXieApp", "updateCommuneCommentName <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the member id and comment name in an UpdateUserCommentName body to
     * /commune/updateUserName, with the commune id given as a String query parameter. The int
     * member id is serialized as a JSON number, and the name is sent without any check for null or
     * emptiness.
     */
    public ApiResponse updateMemberCommentName(String communeId, int memberId, String name) {
        UpdateUserCommentName updateMemberCommentName = new UpdateUserCommentName();
        updateMemberCommentName.setMemberId(memberId);
        updateMemberCommentName.setCommentName(name);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateMemberCommentName);
        Log.i("ChengXieApp", "updateMemberCommentName <--> request body: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateUserName", params);
            Log.i("ChengXieApp", "updateMemberCommentName <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the notice text in an UpdateNotice body to /commune/updateNotice, with the commune id
     * in the query string. This method logs only the reply, not the request body. The content type
     * is set with addHeader, as in removeMember.
     */
    public ApiResponse updateCommuneNotice(String communeId, String notice) {
        UpdateNotice updateNotice = new UpdateNotice();
        updateNotice.setNotice(notice);
        StringEntity stringEntity = null;
        String jsonModel = JsonHelper.tojson(updateNotice);

        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        ApiResponse result = null;

        RequestParams requestParams = ChengXieApp.getRequestHeader();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addQueryStringParameter("communeId", communeId);
        requestParams.setBodyEntity(stringEntity);

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateNotice", requestParams);
            Log.i("ChengXieApp", "updateCommuneNotice <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel, ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the account day to /commune/updateAccountDay as a form body parameter next to the
     * communeId query parameter. The string is passed through exactly as the caller gives it: it
     * is not parsed and no range is checked here. The reply payload is read as a String.
     */
    public ApiResponse<String> updateAccountDay(String communeId, String accountDay) {
        ApiResponse<String> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.addBodyParameter("accountDay", accountDay);
        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateAccountDay", params);
            Log.i("ChengXieApp", "updateAccountDay <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends the int notify mode in an UpdateMsgNotifyMode body to /commune/updateMsgNotifyMode,
     * with the commune id in the query string. The reply payload is parsed back into the same
     * UpdateMsgNotifyMode class, so the request and response data share one type. No range check
     * is applied to mode here.
     */
    public ApiResponse<UpdateMsgNotifyMode> updateMsgNotifyMode(String communeId, int mode) {
        UpdateMsgNotifyMode updateMsgNotifyMode = new UpdateMsgNotifyMode();
        updateMsgNotifyMode.setMsgNotifyMode(mode);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateMsgNotifyMode);
        Log.i("ChengXieApp", "updateMsgNotifyMode <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");

        ApiResponse<UpdateMsgNotifyMode> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateMsgNotifyMode", params);
            Log.i("ChengXieApp", "updateMsgNotifyMode <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<UpdateMsgNotifyMode>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Follows the same pattern as updateMsgNotifyMode, but for /commune/updateTopFlag. The int
     * flag goes into an UpdateTopFlag body, and the reply payload is bound to that same class. The
     * commune id is sent in the query string.
     */
    public ApiResponse<UpdateTopFlag> updateTopFlag(String communeId, int topFlag) {
        UpdateTopFlag updateTopFlag = new UpdateTopFlag();
        updateTopFlag.setTopFlag(topFlag);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateTopFlag);
        Log.i("ChengXieApp", "updateTopFlag <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");

        ApiResponse<UpdateTopFlag> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateTopFlag", params);
            Log.i("ChengXieApp", "updateTopFlag <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<UpdateTopFlag>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the share mode as a form body parameter, converted to decimal text, for example 2
     * becomes "2", to /commune/updateShareMode, with the commune id in the query. The reply
     * payload is read as a String.
     */
    public ApiResponse<String> updateShareMode(String communeId, int mode) {
        ApiResponse<String> result = null;
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.addBodyParameter("shareMode", String.valueOf(mode));
        try {
            String jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateShareMode", params);
            Log.i("ChengXieApp", "updateShareMode <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Posts the admin ids to remove as a JSON array to /commune/removeAdmin, with the commune id
     * in the query. addAdmin and addAttentions build exactly the same request and differ only in
     * the path. A null Long commune id is sent as "null" because of the string concatenation.
     */
    public ApiResponse removeAdmin(Long communeId, ArrayList<Long> list) {
        String jsonModel = JsonHelper.tojson(list);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse result = null;
        RequestParams requestParams = ChengXieApp.getRequestHeader();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.setBodyEntity(stringEntity);
        requestParams.addQueryStringParameter("communeId", communeId + "");

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/removeAdmin", requestParams);

            Log.i("ChengXieApp", "removeAdmin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts a JSON array of member ids to /commune/setAdmins, with the commune id in the query.
     * The request is built exactly like removeAdmin's, and the list order is kept in the array. An
     * empty list is sent as [] without a check here.
     */
    public ApiResponse addAdmin(Long communeId, ArrayList<Long> list) {
        String jsonModel = JsonHelper.tojson(list);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse result = null;
        RequestParams requestParams = ChengXieApp.getRequestHeader();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.setBodyEntity(stringEntity);
        requestParams.addQueryStringParameter("communeId", communeId + "");

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/setAdmins", requestParams);
            Log.i("ChengXieApp", "addAdmin <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Posts the new chairman id in a ChangeChairman body to /commune/changeChairman, with the
     * commune id in the query. Here only the chairman id field is set, whereas the quick-code
     * methods set only the quick code on the same model. String.valueOf sends a null commune id as
     * "null".
     */
    public ApiResponse changeBoss(Long communeId, Long newBossId) {
        ChangeChairman changeChairman = new ChangeChairman();
        changeChairman.setChairmanId(newBossId);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(changeChairman);
        Log.i("ChengXieApp", "changeBoss <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", String.valueOf(communeId));
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");

        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/changeChairman", params);
            Log.i("ChengXieApp", "changeBoss <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Posts a JSON array of member ids to /commune/setAttentions, with the commune id in the
     * query. This is the same construction as addAdmin and removeAdmin, differing only in the
     * endpoint path. A caught failure returns null.
     */
    public ApiResponse addAttentions(Long communeId, ArrayList<Long> list) {
        String jsonModel = JsonHelper.tojson(list);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse result = null;
        RequestParams requestParams = ChengXieApp.getRequestHeader();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.setBodyEntity(stringEntity);
        requestParams.addQueryStringParameter("communeId", communeId + "");

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/setAttentions", requestParams);
            Log.i("ChengXieApp", "addAttentions <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Posts a category name in an AddCategory body to /commune/addCategory, with the commune id in
     * the query string. The reply payload is read as a String, and the name is not checked for
     * emptiness here.
     */
    public ApiResponse<String> addCategory(String communeId, String name) {
        AddCategory addCategory = new AddCategory();
        addCategory.setName(name);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(addCategory);
        Log.i("ChengXieApp", "addCategory <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse<String> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/addCategory", params);
            Log.i("ChengXieApp", "addCategory <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts an UpdateCategory body with the category id and new name to
     * /commune/updateCategoryName. No commune id is sent, so the category is identified by its id
     * alone. The reply payload is bound to a Category.
     */
    public ApiResponse<Category> updateCategory(int id, String name) {
        UpdateCategory updateCategory = new UpdateCategory();
        updateCategory.setId(id);
        updateCategory.setName(name);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateCategory);
        Log.i("ChengXieApp", "updateCategory <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse<Category> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateCategoryName", params);
            Log.i("ChengXieApp", "updateCategory <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<Category>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes the category ids as a JSON array in exactly the caller's order and posts it to
     * /commune/updateCategoryOrder, with the commune id in the query. For example, {5, 2, 8} is
     * sent as [5,2,8], and an empty array is sent as [].
     */
    public ApiResponse<?> updateCategoryOrder(String communeId, long[] ids) {
        String jsonModel = JsonHelper.tojson(ids);
        Log.i("ChengXieApp", "updateCategoryOrder <--> request json: " + jsonModel);
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");
        params.addQueryStringParameter("communeId", communeId);
        ApiResponse<?> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateCategoryOrder", params);
            Log.i("ChengXieApp", "updateCategoryOrder <--> response json: " + jsonModel);
            // The wildcard TypeReference leaves the payload type open, so callers get an
            // ApiResponse<?> and cannot read its data as a specific type without a cast.
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<?>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts an UpdateStatus body with the category id and int status to
     * /commune/updateCategoryStatus, with the commune id in the query. updateProjectStatus sends
     * the same model without a commune id. Neither value is range-checked here.
     */
    public ApiResponse<?> updateCategoryStatus(String communeId, int id, int status) {
        UpdateStatus updateStatus = new UpdateStatus();
        updateStatus.setId(id);
        updateStatus.setStatus(status);
        String jsonModel = JsonHelper.tojson(updateStatus);
        Log.i("ChengXieApp", "updateCategoryStatus <--> request json: " + jsonModel);
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");
        params.addQueryStringParameter("communeId", communeId);
        ApiResponse<?> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateCategoryStatus", params);
            Log.i("ChengXieApp", "updateCategoryStatus <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<?>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the project name and description in an AddProject body to /commune/addProject, with
     * the commune id in the query. The reply payload is read as a String, and a caught failure
     * returns null.
     */
    public ApiResponse<String> addProject(String communeId, String name, String desc) {
        AddProject addProject = new AddProject();
        addProject.setName(name);
        addProject.setDesc(desc);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(addProject);
        Log.i("ChengXieApp", "addProject <--> request body: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.addQueryStringParameter("communeId", communeId);
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");


        ApiResponse<String> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/addProject", params);
            Log.i("ChengXieApp", "addProject <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<String>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the project id, name and description in an UpdateProjectInfo body to
     * /commune/updateProjectInfo. No commune id is sent. The reply payload is bound to a Project.
     */
    public ApiResponse<Project> updateProject(int id, String name, String desc) {
        UpdateProjectInfo updateProjectInfo = new UpdateProjectInfo();
        updateProjectInfo.setId(id);
        updateProjectInfo.setName(name);
        updateProjectInfo.setDesc(desc);

        StringEntity requestBody = null;
        String jsonModel = JsonHelper.tojson(updateProjectInfo);
        Log.i("ChengXieApp", "updateProject <--> request json: " + jsonModel);

        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setContentType("application/json");
        params.setBodyEntity(requestBody);

        ApiResponse<Project> result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateProjectInfo", params);
            Log.i("ChengXieApp", "updateProject <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse<Project>>() {
                    });
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reuses the UpdateStatus model from updateCategoryStatus to post a project id and status to
     * /commune/updateProjectStatus. Unlike the category version, no communeId query parameter is
     * added. The reply is parsed with the raw ApiResponse class.
     */
    public ApiResponse updateProjectStatus(int id, int status) {
        UpdateStatus updateStatus = new UpdateStatus();
        updateStatus.setId(id);
        updateStatus.setStatus(status);
        String jsonModel = JsonHelper.tojson(updateStatus);
        Log.i("ChengXieApp", "updateProjectStatus <--> request json: " + jsonModel);
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");
        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/updateProjectStatus", params);
            Log.i("ChengXieApp", "updateProjectStatus <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serializes the caller's ExpenseReply as given and posts it to /expense/reply, the one
     * endpoint in this class outside /commune, /user and the root QR path. The request body is not
     * logged, and the content type is set with addHeader.
     */
    public ApiResponse reply(ExpenseReply er) {
        String jsonModel = JsonHelper.tojson(er);
        StringEntity stringEntity = null;

        try {
            stringEntity = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse result = null;
        RequestParams requestParams = ChengXieApp.getRequestHeader();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.setBodyEntity(stringEntity);

        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/expense/reply", requestParams);

            Log.i("ChengXieApp", "reply <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    new TypeReference<ApiResponse>() {
                    });

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Wraps the int commune id in a QuitCommune body and posts it to /commune/quit. disBandCommune
     * builds the identical body and differs only in the path, so a change to QuitCommune affects
     * both calls. A caught failure returns null.
     */
    public ApiResponse quitCommune(int communeId) {
        QuitCommune quitCommune = new QuitCommune();
        quitCommune.setCommuneId(communeId);

        String jsonModel = JsonHelper.tojson(quitCommune);
        Log.i("ChengXieApp", "quitCommune <--> request json: " + jsonModel);
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");
        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/quit", params);
            Log.i("ChengXieApp", "quitCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the same QuitCommune body as quitCommune, built from the int commune id, but to
     * /commune/disband. The reply is parsed with the raw ApiResponse class, and null is returned
     * on a caught HttpException or IOException.
     */
    public ApiResponse disBandCommune(int communeId) {
        QuitCommune quitCommune = new QuitCommune();
        quitCommune.setCommuneId(communeId);

        String jsonModel = JsonHelper.tojson(quitCommune);
        Log.i("ChengXieApp", "disBandCommune <--> request json: " + jsonModel);
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(jsonModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = ChengXieApp.getRequestHeader();
        params.setBodyEntity(requestBody);
        params.setContentType("application/json");
        ApiResponse result = null;
        try {
            jsonModel = this.execute(HttpMethod.POST, ApiUrl.API_DOMAIN, "/commune/disband", params);
            Log.i("ChengXieApp", "disBandCommune <--> response json: " + jsonModel);
            result = JsonHelper.convert(jsonModel,
                    ApiResponse.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
