/*
 * Rewrites each outgoing Volley URL so that requests aimed at two fixed server hosts or at the
 * Baidu map API go to the host named by the server_host string resource.
 */
package com.cynetra.chetubang.network;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.cynetra.chetubang.R;

/**
 * 把代码中的服务器地址与地图服务地址换成设置server_host所指的主机
 */
public class ServerUrlRewriter implements HurlStack.UrlRewriter {

    private final String mHost;

    public ServerUrlRewriter(Context context) {
        mHost = context.getString(R.string.server_host);
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        // Matches include the leading // and the trailing colon or slash, so only the host part is
        // replaced; the map API also gains port 7001, and every pipe is percent-encoded as %7C.
        return originalUrl.replace("//203.0.113.10:", "//" + mHost + ":")
                .replace("//203.0.113.1:", "//" + mHost + ":")
                .replace("//api.map.baidu.com/", "//" + mHost + ":7001/")
                .replace("|", "%7C");
    }
}
