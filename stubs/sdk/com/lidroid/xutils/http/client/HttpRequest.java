/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Holds the HTTP methods the services send with.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST exist here; xUtils 2 also has PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
