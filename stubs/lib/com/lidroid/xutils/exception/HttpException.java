// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: the failure of an HTTP request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
