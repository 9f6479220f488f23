/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Thrown by BaseService when a request gets a failed HTTP status. Checked, and on
 * purpose not an IOException: callers catch the two separately and in either order.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
