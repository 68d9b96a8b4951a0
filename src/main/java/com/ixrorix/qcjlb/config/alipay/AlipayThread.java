/*
 * Runs one Alipay payment off the UI thread. run calls PayTask.pay with the order string and wraps
 * the raw result in a PayResult. It then posts back to the activity's UI thread and calls exactly
 * one listener method, chosen by the result status. The thread must be started, not run directly,
 * or pay executes on the calling thread.
 */
package com.ixrorix.qcjlb.config.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 在子线程中调用支付宝支付，结果在主线程回调 listener 的一个方法。
 */
public class AlipayThread extends Thread {

    public interface AliPayStatusListener {
        void paySuccess(PayResult payResult);

        void payFail(PayResult payResult);

        /** 8000：支付结果确认中 */
        void payWaiting2Confirm(PayResult payResult);
    }

    private final String orderInfo;
    private final Activity activity;
    private final AliPayStatusListener listener;

    public AlipayThread(String orderInfo, Activity activity, AliPayStatusListener listener) {
        this.orderInfo = orderInfo;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        final PayResult payResult = new PayResult(new PayTask(activity).pay(orderInfo, true));
        // The switch back to the UI thread means listener methods may update the activity's views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "9000" goes to paySuccess, "8000" goes to payWaiting2Confirm, and any other
                // status, including null, goes to payFail.
                if ("9000".equals(payResult.getResultStatus())) {
                    listener.paySuccess(payResult);
                } else if ("8000".equals(payResult.getResultStatus())) {
                    listener.payWaiting2Confirm(payResult);
                } else {
                    listener.payFail(payResult);
                }
            }
        });
    }
}
