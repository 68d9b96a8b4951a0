// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: the answer of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
