// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: loads an image from
// an http(s) URL or a local file path on a background thread and sets it on the view on the main
// thread; the loading image shows meanwhile, the failed image on error. An ImageView gets the image,
// any other view gets it as its background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each display records the uri as the view's latest request and shows the loading image. It then
 * decodes the HTTP body or local file on one of three daemon threads and posts the result, which
 * is dropped if a different uri has been asked for that view in the meantime.
 */
public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });

    /** The last uri asked for each view, so that an older answer doesn't cover a newer one. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean autoRotation;
    private int loadingImageId;
    private Drawable loadingImage;
    private int failedImageId;
    private Drawable failedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int connectTimeout = 15000;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImageId = resId;
        loadingImage = null;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        loadingImage = drawable;
        loadingImageId = 0;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImageId = resId;
        failedImage = null;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        failedImage = drawable;
        failedImageId = 0;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        if (container == null) {
            return;
        }
        synchronized (PENDING) {
            PENDING.put(container, uri);
        }
        show(container, image(loadingImage, loadingImageId));
        if (uri == null || uri.length() == 0) {
            show(container, image(failedImage, failedImageId));
            return;
        }
        final Drawable failed = failedImage;
        final int failedId = failedImageId;
        final Bitmap.Config config = bitmapConfig;
        final int timeout = connectTimeout;
        final boolean rotate = autoRotation;
        EXECUTOR.execute(() -> {
            // Unlike xUtils, nothing is cached in memory or on disk here, so each display loads
            // and decodes the image again.
            Bitmap bitmap = load(uri, config, timeout, rotate);
            final Drawable drawable = bitmap != null
                    ? new BitmapDrawable(context.getResources(), bitmap) : image(failed, failedId);
            mainHandler.post(() -> {
                synchronized (PENDING) {
                    if (!uri.equals(PENDING.get(container))) {
                        return;
                    }
                    PENDING.remove(container);
                }
                show(container, drawable);
            });
        });
    }

    private Drawable image(Drawable drawable, int resId) {
        if (drawable != null) {
            return drawable;
        }
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    private static void show(View view, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private static Bitmap load(String uri, Bitmap.Config config, int timeout, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try {
                    if (connection.getResponseCode() >= 300) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    byte[] data = HttpUtils.readAll(in);
                    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } finally {
                    connection.disconnect();
                }
            }
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap != null && rotate ? rotated(bitmap, path) : bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Turns a local photo upright as its EXIF orientation says. */
    private static Bitmap rotated(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
