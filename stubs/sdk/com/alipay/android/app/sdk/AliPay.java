/*
 * Stand-in for the Alipay mobile payment SDK's AliPay, which hands the order to Alipay and waits
 * for the user to pay. Nothing can be paid here: pay() answers that the user cancelled
 * (resultStatus 6001), unless a test's own call to setPaysForTest(true) made it pay.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static volatile boolean sPays;

    public AliPay(Activity activity, Handler handler) {
    }

    /** Only tests call this. */
    public static void setPaysForTest(boolean pays) {
        sPays = pays;
    }

    public String pay(String orderInfo) {
        if (sPays) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
