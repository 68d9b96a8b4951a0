/*
 * Shows short toasts at the top, center or bottom of the screen, from literal text or a string
 * resource id, and pops up a progress dialog; the defaultToast variants skip null contexts and
 * keep the toast's default placement.
 */
package com.ixrorix.qcjlb.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**toast 常用展示*/
    public static void ToastShow(Context context, String message, POSITION position) {
        // Any value other than TOP or MIDDLE, including null, falls to the last branch, placed 100
        // px above the bottom edge.
        if (position == POSITION.TOP) {
            Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();
        }else if (position == POSITION.MIDDLE) {
            Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }else {
            Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.BOTTOM, 0, 100);
            t.show();
        }

    }

    public static void ToastShow(Context context, int sId, POSITION position) {
        if(position == POSITION.TOP){
            // A null context fails here, and an unknown id throws Resources.NotFoundException.
            Toast t = Toast.makeText(context, context.getString(sId), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();
        }else if (position == POSITION.MIDDLE){
            Toast t = Toast.makeText(context, context.getString(sId), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }else {
            Toast t = Toast.makeText(context, context.getString(sId), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.BOTTOM, 0, 100);
            t.show();
        }
    }

    public static void ShowDialog(Context context, String message, String title){
        // Each call builds and shows a new dialog and keeps no reference to it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.show();
    }
    public enum POSITION {
        TOP, MIDDLE, BOTTOM
    }

    public static void defaultToast(Context context, String msg){
        // A null context is skipped without showing anything.
        if (context != null){
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void defaultToast(Context context, int msgId){
        if(context != null){
            Toast.makeText(context, context.getString(msgId), Toast.LENGTH_SHORT).show();
        }
    }
}
