/*
 * Sends one blocking HTTP request over HttpURLConnection, built from an xUtils RequestParams.
 * Query parameters go into the URL and headers onto the connection. For POST, either the body
 * entity or the form-encoded body parameters are written with a fixed length. A status of 300 or
 * more raises HttpException; otherwise the whole body is read and decoded as UTF-8. The connection
 * is disconnected on every path, including when an exception escapes.
 */
package com.torviro.mobile.core.services;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 接口服务基类：同步发送HTTP请求（须在后台线程调用），返回响应体字符串。
 */
public class BaseService {

    private static final String CHARSET = "UTF-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 发送请求
     *
     * @param method GET 或 POST
     * @param domain 接口头地址，例如 ApiUrl.API_DOMAIN
     * @param path   接口路径，例如 "/user/login"
     * @param params 请求头、URL参数和请求体
     * @return 响应体
     * @throws HttpException 服务器返回了失败的状态码
     * @throws IOException   网络错误
     */
    protected String execute(HttpRequest.HttpMethod method, String domain, String path,
                             RequestParams params) throws HttpException, IOException {
        String url = domain + path;
        // An empty query list gives an empty string, so no "?" is appended; params page=2 give
        // domain + path + "?page=2".
        String query = encode(params.getQueryStringParams());
        if (query.length() > 0) {
            url += "?" + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The enum constant's name, such as GET or POST, becomes the request verb.
            conn.setRequestMethod(method.name());

            // 请求头；Content-Type单独处理，显式设置的优先于请求体自带的类型
            String contentType = null;
            for (NameValuePair header : params.getHeaders()) {
                // Header names are compared case-insensitively; when several Content-Type headers
                // are given, the last one wins.
                if (HEADER_CONTENT_TYPE.equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                } else {
                    // addRequestProperty keeps repeated names as several values instead of
                    // overwriting them.
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }

            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body;
                HttpEntity entity = params.getBodyEntity();
                if (entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The entity is buffered fully in memory so its length is known for
                    // fixed-length streaming.
                    entity.writeTo(out);
                    body = out.toByteArray();
                    Header entityType = entity.getContentType();
                    // An explicit Content-Type header overrides the entity's own type.
                    if (contentType == null && entityType != null) {
                        contentType = entityType.getValue();
                    }
                } else {
                    // Without an entity, the body parameters are form-encoded; an empty list sends
                    // a zero-length body with the form content type.
                    body = encode(params.getBodyParams()).getBytes(CHARSET);
                    if (contentType == null) {
                        contentType = FORM_CONTENT_TYPE;
                    }
                }
                if (contentType != null) {
                    conn.setRequestProperty(HEADER_CONTENT_TYPE, contentType);
                }
                conn.setDoOutput(true);
                // Fixed-length mode sends Content-Length and streams without buffering the body
                // again, and it fails if the number of bytes written differs from body.length.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            } else if (contentType != null) {
                // For non-POST methods only an explicit Content-Type header is applied, and no
                // body is written.
                conn.setRequestProperty(HEADER_CONTENT_TYPE, contentType);
            }

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            int status = conn.getResponseCode();
            // Statuses of 300 and above throw before the body is read. The message carries the
            // method, the full URL with its query, the status code and the reason phrase.
            if (status >= 300) {
                throw new HttpException(method + " " + url + ": HTTP " + status + " "
                        + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The whole body is buffered and decoded as UTF-8, whatever charset the response
                // declares.
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } finally {
            // Runs even when an exception escapes, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * name=value&amp;name=value，名称和值按UTF-8做URL编码
     */
    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            // The separator goes before every pair except the first.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder applies form encoding, so name "a b" with value "x&y" becomes a+b=x%26y.
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            // A null value still produces "name=" with nothing after the equals sign.
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }
}
