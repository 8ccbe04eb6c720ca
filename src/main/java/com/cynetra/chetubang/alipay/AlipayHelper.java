/*
 * Lazily created singleton that builds the unsigned order string for Alipay from an order number,
 * a subject, a body and an amount.
 */
package com.cynetra.chetubang.alipay;

/**
 * 支付宝订单信息
 */
public class AlipayHelper {

    private static AlipayHelper mInstance;

    private AlipayHelper() {
    }

    public static AlipayHelper getmInstance() {
        // Created on first call; later calls return the same instance.
        if (mInstance == null) {
            mInstance = new AlipayHelper();
        }
        return mInstance;
    }

    /**
     * 订单信息：订单号、商品名称、商品描述、金额（不签名）
     */
    public String createOrderInfo(String order, String subject, String body, String price) {
        StringBuilder sb = new StringBuilder();
        // Each value goes between double quotes and the pairs are joined with &: order A1, subject
        // S, body B and price 0.01 give out_trade_no="A1"&subject="S"&body="B"&total_fee="0.01".
        sb.append("out_trade_no=\"").append(order).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        return sb.toString();
    }
}
