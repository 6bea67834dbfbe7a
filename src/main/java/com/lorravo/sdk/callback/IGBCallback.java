/*
 * Receives each SDK result, or the exception of a failed operation.
 */
package com.lorravo.sdk.callback;

/**
 * SDK 结果回调
 */
public interface IGBCallback {

    void onResponse(Result result);

    void onError(Exception exception);
}
