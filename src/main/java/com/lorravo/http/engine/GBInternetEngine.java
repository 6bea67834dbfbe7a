/*
 * Sends the SDK's HTTP requests through one Volley queue shared by the process: each task rewrites
 * its address with serverUrl, replaces null parameter values, and adapts the callback to Volley's
 * two listeners.
 */
package com.lorravo.http.engine;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络引擎（Volley），每个进程一个实例
 */
public class GBInternetEngine {

    /**
     * 设置后（如 http://127.0.0.1:8080），所有地址的协议和主机都换成它，路径和参数不变
     */
    public static final String SERVER_PROPERTY = "lorravo.server";

    /**
     * Created on the first getIntance call and kept for the life of the process; the first
     * caller's context decides the queue.
     */
    private static GBInternetEngine instance;

    private RequestQueue mQueue;

    private GBInternetEngine(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads calling first cannot create two queues.
     */
    public static synchronized GBInternetEngine getIntance(Context context) {
        if (instance == null) {
            instance = new GBInternetEngine(context);
        }
        return instance;
    }

    /**
     * 表单方式 POST
     */
    public void addPostTask(String url, final Map<String, String> params, IGBNetCallback callback) {
        mQueue.add(new StringRequest(Request.Method.POST, serverUrl(url), listener(callback), errorListener(callback)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the form fields when it builds the body; null values are sent as
                // empty strings.
                return noNulls(params);
            }
        });
    }

    /**
     * GET，参数放在查询串里；params 可为 null
     */
    public void addGetTask(String url, Map<String, String> params, IGBNetCallback callback) {
        Uri.Builder builder = Uri.parse(serverUrl(url)).buildUpon();
        // With null params no query is added; entries go in map iteration order, each encoded by
        // appendQueryParameter.
        for (Map.Entry<String, String> entry : noNulls(params).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        mQueue.add(new StringRequest(Request.Method.GET, builder.build().toString(), listener(callback),
                errorListener(callback)));
    }

    /**
     * 按设置换掉地址的协议和主机
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Only the path and query of url survive: with the property set, a url whose path is
        // /user/login and query a=1 becomes the property value followed by /user/login?a=1, and
        // any fragment is dropped. The raw forms keep percent-encoding, and a malformed url makes
        // URI.create throw.
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static Map<String, String> noNulls(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return map;
    }

    private static Response.Listener<String> listener(final IGBNetCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final IGBNetCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        };
    }
}
