// Stand-in for the Alipay SDK (a billing service, not rebuilt here): the callback the app implements.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
