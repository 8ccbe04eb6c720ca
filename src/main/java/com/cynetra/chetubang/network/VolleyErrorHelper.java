/*
 * Turns a request error object into a Chinese message for display by testing its class in order.
 * The order matters, because the general VolleyError branch would also match every more specific
 * Volley error checked before it.
 */
package com.cynetra.chetubang.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {
    public static String getMessage(Object error) {
        String errorString;
        if (error instanceof TimeoutError) {
            errorString = "连接或响应超时";
        } else if (error instanceof ParseError) {
            errorString = "数据解析错误";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            VolleyError volleyError = (VolleyError) error;
            NetworkResponse response = volleyError.networkResponse;
            if (response == null) {
                errorString = "服务器错误：未知";
            } else {
                errorString = "服务器错误：" + response.statusCode;
            }
        } else if (error instanceof NetworkError || error instanceof NoConnectionError) {
            errorString = "无网络连接";
        } else if (error instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) error;
            errorString = "" + volleyError.getMessage();
        } else {
            errorString = "其他未知错误";
        }
        return errorString;
    }
}
