/*
 * Reads an Alipay result string: the constructor stores it, parseResult extracts the resultStatus
 * code and turns it into readable text, and getStatus returns that text, which stays null until
 * parseResult runs.
 */
package com.cynetra.chetubang.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class Result {

    /**
     * Known status codes and their descriptions; any other code is reported with the general error
     * text.
     */
    private static final Map<String, String> sStatusTexts = new HashMap<String, String>();

    static {
        sStatusTexts.put("9000", "操作成功");
        sStatusTexts.put("8000", "正在处理中");
        sStatusTexts.put("4000", "系统异常");
        sStatusTexts.put("4001", "数据格式不正确");
        sStatusTexts.put("4006", "订单支付失败");
        sStatusTexts.put("6000", "支付服务正在进行升级操作");
        sStatusTexts.put("6001", "用户中途取消");
        sStatusTexts.put("6002", "网络连接出错");
    }

    private final String mResult;
    private String mStatus;

    public Result(String result) {
        this.mResult = result;
    }

    /**
     * 取出resultStatus，对应成 "说明(代码)"
     */
    public void parseResult() {
        // start points just past the opening brace and the code runs up to the next closing brace:
        // for resultStatus={9000};memo={} the code is 9000 and the status is the success text
        // followed by (9000).
        int start = mResult.indexOf("resultStatus={") + "resultStatus={".length();
        String code = mResult.substring(start, mResult.indexOf("}", start));
        String text = sStatusTexts.get(code);
        mStatus = (text != null ? text : "其他错误") + "(" + code + ")";
    }

    public String getStatus() {
        return mStatus;
    }
}
