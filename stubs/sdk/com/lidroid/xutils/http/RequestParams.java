/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Collects the query string, headers and body of one request; BaseService sends them.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the parts only in lists that the getters return live, so later additions show through;
 * unlike xUtils, it takes no file parts or charset and builds no entity, leaving the encoding to
 * the sender.
 */
public class RequestParams {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    private HttpEntity bodyEntity;

    public RequestParams() {
    }

    /**
     * 添加URL参数（发送时URL编码）
     */
    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * 添加表单参数（没有设置body entity时按表单发送）
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * 追加一个请求头
     */
    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * 设置Content-Type，替换已有的Content-Type头
     */
    public void setContentType(String contentType) {
        Iterator<NameValuePair> it = headers.iterator();
        while (it.hasNext()) {
            if (HEADER_CONTENT_TYPE.equalsIgnoreCase(it.next().getName())) {
                it.remove();
            }
        }
        headers.add(new BasicNameValuePair(HEADER_CONTENT_TYPE, contentType));
    }

    /**
     * 设置请求体；设置后表单参数不再发送。可以为null。
     */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
