// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: headers and body
// fields of a request; a File field makes the body multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String charset;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    /** A missing file is refused at once, so a caller can fall back to another file. */
    public void addBodyParameter(String name, File file) {
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        bodyParams.add(new Object[]{name, file});
    }

    public String getCharset() {
        return charset;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    /** Pairs of name and value, the value a String or a File. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
