// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: the HTTP client
// HttpUtils. The request runs on a background thread through HttpURLConnection; onStart comes
// before it and onSuccess/onFailure after it, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * This stub uses an unbounded cached pool, whereas xUtils 2 runs requests on a pool of three
     * threads by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This stub returns nothing and never calls onLoading, unlike xUtils 2, which returns an
     * HttpHandler and reports upload and download progress through onLoading.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         RequestParams params, final RequestCallBack<T> callBack) {
        final RequestParams requestParams = params != null ? params : new RequestParams();
        onMain(() -> {
            if (callBack != null) {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(() -> {
            try {
                final String body = request(method, url, requestParams);
                mainHandler.post(() -> {
                    if (callBack != null) {
                        @SuppressWarnings("unchecked")
                        T result = (T) body;
                        callBack.onSuccess(new ResponseInfo<T>(result));
                    }
                });
            } catch (final HttpException e) {
                mainHandler.post(() -> {
                    if (callBack != null) {
                        callBack.onFailure(e, e.getMessage());
                    }
                });
            }
        });
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            // A failed request is tried only once in this stub, whereas xUtils 2 retries a failed
            // request, three times by default.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            for (String[] header : params.getHeaders()) {
                connection.setRequestProperty(header[0], header[1]);
            }
            byte[] body;
            boolean multipart = false;
            for (Object[] param : params.getBodyParams()) {
                multipart |= param[1] instanceof File;
            }
            if (multipart) {
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipartBody(params, boundary);
            } else {
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + params.getCharset());
                body = formBody(params);
            }
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), charsetOf(connection.getContentType()));
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            return text;
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] formBody(RequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Object[] param : params.getBodyParams()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode((String) param[0], params.getCharset())).append('=');
            if (param[1] != null) {
                form.append(URLEncoder.encode((String) param[1], params.getCharset()));
            }
        }
        return form.toString().getBytes(params.getCharset());
    }

    private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
        String charset = params.getCharset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] param : params.getBodyParams()) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(charset));
                InputStream in = new FileInputStream(file);
                out.write(readAll(in));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=").append(charset).append("\r\n\r\n");
                out.write(head.toString().getBytes(charset));
                if (param[1] != null) {
                    out.write(((String) param[1]).getBytes(charset));
                }
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        return out.toByteArray();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
