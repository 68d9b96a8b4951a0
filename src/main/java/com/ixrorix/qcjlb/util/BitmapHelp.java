/*
 * Supplies process-wide xUtils BitmapUtils image loaders, each built lazily and configured once
 * with a placeholder drawable, plus static helpers that scale bitmaps, downsample a large image
 * file into a temporary JPEG, save bitmaps as PNG files and resolve a content Uri to a file path.
 * Because the loaders live in static fields, the first context and placeholder passed in fix their
 * setup for the rest of the process.
 */
package com.ixrorix.qcjlb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelp {

    private BitmapHelp(){}

    /**
     * Uses default_loading as both the loading and the failed placeholder.
     */
    private static BitmapUtils bitmapUtils;

    private static BitmapUtils headBitmapUtils;

    public static BitmapUtils getBitmapUtils(Context appContext) {
        // A null context returns null; only the first non-null context builds the loader.
        if (appContext == null) {
            return null;
        }
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
            bitmapUtils.configDefaultAutoRotation(true);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_loading);
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_loading);
        }
        return bitmapUtils;
    }

    /**
     * compressBitmap always writes to this one name, so each call overwrites the file the previous
     * call returned.
     */
    private static final String fileName = "compress_tmp.png";

    private static BitmapUtils headPhotos;

    public static BitmapUtils getBitmapPhoto(Context appContext) {
        if (appContext == null) {
            return null;
        }
        if (headPhotos == null) {
            headPhotos = new BitmapUtils(appContext);
            headPhotos.configDefaultAutoRotation(true);
            headPhotos.configDefaultLoadFailedImage(R.drawable.default_photo);
            headPhotos.configDefaultLoadingImage(R.drawable.default_photo);
        }
        return headPhotos;
    }

    /**
     * Scales uniformly to a 500 px width: a 1000x800 bitmap gets factor 0.5 and becomes 500x400,
     * while a 250 px wide one is doubled.
     */
    public static Bitmap scaleImg(Bitmap bm){
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = 500;
        // 计算缩放比例  **要转化成浮点类型，不然计算的结果总为0**
        float scaleWidth = ((float)newWidth)/width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
        return newbm;
    }

    public static BitmapUtils getBitmapUtils(Context appContext, int defaultImg) {
        if (appContext == null) {
            return null;
        }
        // Only the first call creates this loader, so the defaultImg given then sticks; later
        // calls get the same instance whatever drawable they pass.
        if (headBitmapUtils == null) {
            headBitmapUtils = new BitmapUtils(appContext);
            headBitmapUtils.configDefaultAutoRotation(true);
            headBitmapUtils.configDefaultLoadFailedImage(defaultImg);
            headBitmapUtils.configDefaultLoadingImage(defaultImg);
        }
        return headBitmapUtils;
    }

    public static File compressBitmap(Context context, int maxSize, int scaleWidth, File image) throws IOException {
        File tmpFile = null;
        // Returns null for a null context or a file of at most 100 whole KB; since the KB count is
        // truncated, anything under 103424 bytes is left alone.
        if (context != null && image.length() / 1024 > 100){
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null){
                return null;
            }
            tmpFile = new File(dir, fileName);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(image.getPath(), opts);
            int outWidth = opts.outWidth;
            // Integer division happens before Math.round, so a 3000 px wide image with scaleWidth
            // 800 gives 3000/800 = 3; a scaleWidth of 0 throws ArithmeticException.
            opts.inSampleSize = Math.round(outWidth / scaleWidth);
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 100 in memory, then written over the fixed temp file
            // since append is false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile, false);
            fileOutputStream.write(bos.toByteArray());
            fileOutputStream.close();
        }
        return tmpFile;
    }

    /** 图片的缩放方法
     *
     * @param context
     * @param bgimage ：源图片资源
     * @param newWidth ：缩放后宽度
     * @param newHeight ：缩放后高度
     * @return
     */
    public static Bitmap zoomBitmap(Context context,Bitmap bgimage, int newWidth,int newHeight) {
        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        // Width and height scale independently, so 400x300 to 200x200 gives factors 0.5 and about
        // 0.667, and the aspect ratio can change.
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,matrix, true);
        return bitmap;
    }



    public static File bitmapToFile(Context context, Bitmap bitmap) throws IOException {
        // Falls back to the internal cache when external storage is unavailable; the file name is
        // fixed, so each call replaces the last result.
        File dirFile = context.getExternalCacheDir();
        if (dirFile == null){
            dirFile = context.getCacheDir();
        }
        File cropFile = new File(dirFile, "crop_tx.png");
        if (!cropFile.exists()) {
            cropFile.createNewFile();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream(cropFile);
        fos.write(bitmapdata);
        return cropFile;
    }

    //转换
    public static String Uri2FilePath(Context mContext,Uri uri){
        String cursor_string;
        if (mContext == null || uri == null){
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the MediaStore DATA column is requested; its value from the first row is the
        // result, or null when the query returns no rows.
        Cursor actualimagecursor = resolver.query(uri, proj, null, null,null);

        int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor_string = actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : null;
        actualimagecursor.close();
        return cursor_string;
    }


    /* 保存图 */
    public static String savePic(Bitmap b, String strFileName, String key) {
        FileOutputStream fos = null;
        // strFileName names a directory; mkdir creates only its last level, so the parent must
        // already exist.
        File file = new File(strFileName);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            // Writes PNG to the directory joined with key and returns that path, or null when
            // opening or writing throws.
            fos = new FileOutputStream(strFileName + File.separator + key);
            if (null != fos) {
                //format要看后缀名
                b.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();
                fos.close();
            }
            return strFileName + File.separator + key;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
