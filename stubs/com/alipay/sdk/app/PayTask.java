// Stand-in for the Alipay SDK (a billing service, not rebuilt here; it calls no network). A URL whose
// host ends with alipay.com is taken as a payment and answered on another thread: unpaid, unless a
// test has called answerNext.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static H5PayResultModel next;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer to the next payment. */
    public static void answerNext(String resultCode, String returnUrl) {
        next = new H5PayResultModel(resultCode, returnUrl);
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !host.endsWith("alipay.com")) {
            return false;
        }
        final H5PayResultModel result = next != null ? next : new H5PayResultModel("6001", null);
        next = null;
        new Thread(() -> callback.onPayResult(result)).start();
        return true;
    }
}
