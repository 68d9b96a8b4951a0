/*
 * Fills a caller-supplied AlertDialog.Builder with a custom view, title, message and up to three
 * buttons, and returns the created dialog without showing it. Every builder overload comes in a
 * resource-id form and a CharSequence form, and each button forwards its click to the matching
 * method of a listener from AlertDialogBtnClickListenerInterface. Because the builder is changed
 * in place, reusing one keeps whatever an earlier call set on it. The remaining helpers show a
 * progress dialog that the back key dismisses, and dismiss dialogs while allowing null.
 */
package com.ixrorix.qcjlb.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.ixrorix.qcjlb.interfaces.AlertDialogBtnClickListenerInterface;

public class AlertDialogUtil {

    /**
     * No buttons are added, so closing the dialog is left to the caller, for example through
     * dismissAlertDialog.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder, View v
            ,int title, int message){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * b1_text is a string resource for the positive button; a tap calls OnPositiveButtonClick, and
     * the platform dismisses the dialog after it.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,int title, int message, int b1_text,final AlertDialogBtnClickListenerInterface.OnPositiveButtonClickListener listener){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * b1_text labels the positive button and b2_text the negative one, and each tap is routed to
     * its own listener method.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,int title, int message, int b1_text, int b2_text,final AlertDialogBtnClickListenerInterface.OnYesNoButtonClickListener listener){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNegativeButton(b2_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNegativeButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * This overload has the same parameter count as the yes/no one, so the listener type alone
     * picks it; the second label goes to a neutral button, and a bare null listener would make the
     * call ambiguous.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,int title, int message, int b1_text, int b3_text,final AlertDialogBtnClickListenerInterface.OnYesIgnoreButtonClickListener listener){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNeutralButton(b3_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNeutralButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * Positive, negative and neutral buttons are labelled by b1_text, b2_text and b3_text in that
     * order.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,int title, int message, int b1_text, int b2_text, int b3_text,final AlertDialogBtnClickListenerInterface.OnThreeButtonClickListener listener){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNegativeButton(b2_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNegativeButtonClick();
            }
        });
        builder.setNeutralButton(b3_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNeutralButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * CharSequence counterpart of the buttonless form, for text that is not a string resource.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,CharSequence title, CharSequence message){
        builder.setView(v);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Text form of the positive-only dialog; the click reaches OnPositiveButtonClick.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,CharSequence title, CharSequence message, CharSequence b1_text,final AlertDialogBtnClickListenerInterface.OnPositiveButtonClickListener listener){
        builder.setView(v);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * Text form of the yes/no dialog, with b1_text on the positive button and b2_text on the
     * negative button.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder,View v
            ,CharSequence title, CharSequence message, CharSequence b1_text, CharSequence b2_text,final AlertDialogBtnClickListenerInterface.OnYesNoButtonClickListener listener){
        builder.setView(v);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNegativeButton(b2_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNegativeButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * As with the resource form, only the listener type separates this from the yes/no overload,
     * and b3_text labels the neutral button.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder, View v
            ,CharSequence title, CharSequence message, CharSequence b1_text, CharSequence b3_text,final AlertDialogBtnClickListenerInterface.OnYesIgnoreButtonClickListener listener){
        builder.setView(v);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNeutralButton(b3_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNeutralButtonClick();
            }
        });
        return builder.create();
    }

    /**
     * Text form of the three-button dialog; each of the three labels maps to one listener method.
     */
    public static AlertDialog alertDialogShow(Context context, AlertDialog.Builder builder, View v
            ,CharSequence title, CharSequence message, CharSequence b1_text, CharSequence b2_text, CharSequence b3_text,final AlertDialogBtnClickListenerInterface.OnThreeButtonClickListener listener){
        builder.setView(v);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(b1_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPositiveButtonClick();
            }
        });
        builder.setNegativeButton(b2_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNegativeButtonClick();
            }
        });
        builder.setNeutralButton(b3_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnNeutralButtonClick();
            }
        });

        return builder.create();
    }

    /**
     * A null dialog is ignored, so callers may dismiss one that was never created.
     */
    public  static void dismissAlertDialog(final AlertDialog alertDialog){
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    public static void showProgressDialog(Context mContext,final Dialog progressDialog){
        // Non-cancelable, so neither an outside touch nor the default back handling closes it; the
        // key listener below takes over the back key instead.
        progressDialog.setCancelable(false);
        // Setting this replaces any key listener the caller had already put on the dialog.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and the dialog is dismissed rather than cancelled, so an
                // OnCancelListener is not called; every other key returns false and keeps its
                // normal handling.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    progressDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        progressDialog.show();

    }
    /**
     * Same null check as dismissAlertDialog, for any Dialog.
     */
    public static void dismissProgressDialog(final Dialog progressDialog){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
