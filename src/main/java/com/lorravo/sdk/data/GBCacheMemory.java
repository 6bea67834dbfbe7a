/*
 * Keeps the amount of the payment in progress as an int in one lazily created shared object, so
 * every caller of getInstance reads the same value; it is 0 until setPayAmount is called.
 */
package com.lorravo.sdk.data;

import android.content.Context;

/**
 * 内存缓存，保存当前这笔支付的金额
 */
public class GBCacheMemory {

    private static GBCacheMemory instance;

    private int payAmount;

    private GBCacheMemory() {
    }

    public static synchronized GBCacheMemory getInstance(Context context) {
        if (instance == null) {
            instance = new GBCacheMemory();
        }
        return instance;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
}
