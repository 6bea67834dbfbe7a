/*
 * Receives one request's response body or its Volley error.
 */
package com.lorravo.http.engine;

import com.android.volley.VolleyError;

/**
 * 网络请求回调，在主线程返回
 */
public interface IGBNetCallback {

    void onResponse(String response);

    void onError(VolleyError volleyError);
}
