// Plain billing stand-in for the Alipay SDK's PayTask: it never pays. Each call answers
// "cancelled" (resultStatus 6001) unless a test has set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * @return the result in the SDK's format resultStatus={code};memo={text};result={data}
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String result = nextResult;
            nextResult = UNPAID;
            return result;
        }
    }

    /**
     * For tests only: the answer of the next pay call.
     */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }
}
