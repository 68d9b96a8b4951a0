/*
 * Finds each bracketed code in a text, looks it up in the application's face map and lays a scaled
 * image span over that code. Codes missing from the map stay as plain text, and null text gives an
 * empty string.
 */
package com.ixrorix.qcjlb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixrorix.qcjlb.app.MyApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the face codes ("[name]") of a text as their images. */
public class FaceUtil {
    /**
     * Matches '[', then one or more characters that are neither bracket, then ']'. In "a[smile]b"
     * it matches "[smile]" with start 1 and end 8.
     */
    private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static CharSequence convertNormalStringToSpannableString(String text, Context context, int iconPx) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Map<String, Integer> faceMap = MyApplication.getInstance().mFaceMap;
        Matcher m = FACE.matcher(text);
        while (m.find()) {
            Integer resId = faceMap.get(m.group());
            if (resId == null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                // The image is scaled to an iconPx square, whatever the size of the resource.
                bitmap = Bitmap.createScaledBitmap(bitmap, iconPx, iconPx, true);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the code out of the
                // image span.
                spannable.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
