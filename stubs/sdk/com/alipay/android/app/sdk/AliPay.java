/*
 * Stand-in for the Alipay mobile payment SDK's AliPay, which hands the order to Alipay and waits
 * for the user to pay. Nothing can be paid here: pay() answers that the user cancelled
 * (resultStatus 6001), unless a test's own call to setPaysForTest handed it what receives the
 * payment notice; then it delivers the order's out_trade_no there and answers paid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay {

    private static volatile Consumer<String> sPaymentNotice;

    public AliPay(Activity activity, Handler handler) {
    }

    /** Only tests call this: with a receiver of the payment notice pay() pays, with null it doesn't. */
    public static void setPaysForTest(Consumer<String> paymentNotice) {
        sPaymentNotice = paymentNotice;
    }

    /**
     * Returns at once; the real pay() blocks until the user finishes in Alipay.
     */
    public String pay(String orderInfo) {
        Consumer<String> paymentNotice = sPaymentNotice;
        if (paymentNotice != null) {
            Matcher order = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
            if (order.find()) {
                paymentNotice.accept(order.group(1));
            }
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
