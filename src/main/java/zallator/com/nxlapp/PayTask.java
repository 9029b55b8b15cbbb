/*
 * pay() builds a Handler that turns any message whose what equals SDK_PAY_FLAG into a PayResult
 * and shows a matching toast. pay() sends no message itself and returns a fixed string, so
 * something else must post to mHandler before a toast appears. Each call replaces the previous
 * handler.
 */
package zallator.com.nxlapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

class PayTask {


    public Handler mHandler;

    private final Activity payActivity;

    PayTask(Activity activity) {
        payActivity = activity;
    }


    @SuppressLint("HandlerLeak")
    String pay(final String resultMessage,final Boolean showInterrupted) {


        // The no-argument Handler binds to the Looper of the thread calling pay(), so pay() must
        // run on a thread that has one, usually the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // SDK_PAY_FLAG is a compile-time constant, so it can serve as a case label.
                switch (msg.what) {
                    case SDK_PAY_FLAG:

                        // A non-null resultMessage takes priority over the message payload.
                        PayResult payResult = new PayResult((resultMessage==null)?(String) msg.obj:resultMessage);

                        // Because only "9000" counts as success, "9000" gives "success-9000",
                        // "8000" gives "failure-8000", and any other code leads to the interrupted
                        // branch.
                        String resultStatus = payResult.getResultStatus();

                                // 判断resultStatus 为9000
                        if (TextUtils.equals(resultStatus, "success-9000")) {
                            Toast.makeText(payActivity, "支付成功", Toast.LENGTH_SHORT).show();
                           
                        } else {
                                if (TextUtils.equals(resultStatus, "failure-8000")) {
                                    Toast.makeText(payActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                    
                                } else {
                                    // showInterrupted is unboxed here, so a null Boolean throws
                                    // NullPointerException.
                                    if(showInterrupted)
                                    Toast.makeText(payActivity, "支付结果中断", Toast.LENGTH_SHORT).show();
                                }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The return value is the same constant whatever the arguments are.
        return "8766";
    }



    private static final int SDK_PAY_FLAG = 1;

}
