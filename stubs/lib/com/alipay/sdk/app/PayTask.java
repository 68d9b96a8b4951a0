// Stand-in for the Alipay SDK (com.alipay.sdk.app), a payment service that can't be had; written
// from the app's callers: pay answers unpaid (resultStatus 6001, cancelled), never success. Only
// tests may set resultForTests to another raw result (e.g. one with resultStatus={9000}); the app
// never touches it and it is null by default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set by tests alone; null means unpaid. */
    public static volatile String resultForTests;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String result = resultForTests;
        return result != null ? result
                : "resultStatus={6001};memo={payment cancelled: stand-in, no payment service};result={}";
    }
}
