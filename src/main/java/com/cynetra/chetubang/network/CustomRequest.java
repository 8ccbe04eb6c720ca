/*
 * Runs a Volley request whose result is a String: GET when the body is null, otherwise POST with a
 * UTF-8 JSON body. How the response is unpacked depends on protocolType, which setProtocolType
 * sets. The update type passes the raw text through. The two Baidu types return one field when
 * "status" is 0. Any other value reads the app's res_code/res_msg/data envelope. Failures go to
 * the error listener as a VolleyError or ParseError, and successes go to mListener.
 */
package com.cynetra.chetubang.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 自定义http协议
 */
public class CustomRequest extends Request<String> {
    public static final int PROTOCOL_TYPE_UPDATE_APP = 1;
    public static final int PROTOCOL_TYPE_BAIDU_LBS = 2;
    public static final int PROTOCOL_TYPE_BAIDU_SEARCH = 3;

    /**
     * 0 selects the envelope format in the default branch, as does any value other than the three
     * constants.
     */
    private int protocolType = 0;
    private final Response.Listener<String> mListener;
    private final String mRequestBody;

    public CustomRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Only null selects GET. An empty string selects POST, but getBody then sends no bytes.
        super(requestBody == null ? Method.GET : Method.POST, url, errorListener);

        mRequestBody = requestBody;
        mListener = listener;
        VolleyLog.d("\n接口：%s\n参数：%s", url, mRequestBody);
        // 30000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
        // at 30000 ms as well.
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
    }

    /**
     * Must be called before the request is queued, because parseNetworkResponse reads the value
     * when the response arrives.
     */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        try {
            body = TextUtils.isEmpty(mRequestBody) ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;

        try {
            // The body is decoded as UTF-8 whatever charset the response headers declare.
            String jsonString = new String(response.data, "utf-8");
            VolleyLog.d("\n响应：%s", jsonString);

            switch (protocolType) {
                case PROTOCOL_TYPE_UPDATE_APP:
                    //检查更新
                    result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                    break;
                case PROTOCOL_TYPE_BAIDU_LBS:
                    //定位
                    JSONObject lbsResult = new JSONObject(jsonString);
                    int lbsStatus = lbsResult.getInt("status");
                    if (lbsStatus == 0) {
                        // getString also returns a nested array or object as its JSON text, so the
                        // listener always receives a string.
                        String contents = lbsResult.getString("contents");
                        result = Response.success(contents, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        // A non-zero status becomes an error with an empty message.
                        result = Response.error(new VolleyError(""));
                    }
                    break;
                case PROTOCOL_TYPE_BAIDU_SEARCH:
                    //内容查找
                    JSONObject searchResult = new JSONObject(jsonString);
                    int searchStatus = searchResult.getInt("status");
                    if (searchStatus == 0) {
                        String results = searchResult.getString("results");
                        result = Response.success(results, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        result = Response.error(new VolleyError(""));
                    }
                    break;
                default:
                    // Example: {"res_code":0,"res_msg":"ok","data":{"id":1}} delivers the text
                    // {"id":1}. With no "data" key it delivers "". With res_code 3 it delivers
                    // VolleyError(res_msg) to the error listener.
                    JSONObject envelope = new JSONObject(jsonString);
                    int res_code = envelope.getInt("res_code");
                    String res_msg = envelope.getString("res_msg");
                    String data = envelope.has("data") ? envelope.getString("data") : "";

                    if (res_code == 0) {
                        result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        result = Response.error(new VolleyError(res_msg));
                    }
                    break;
            }
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, a successful result is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
