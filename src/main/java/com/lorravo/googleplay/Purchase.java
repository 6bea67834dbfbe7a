/*
 * Reads one purchase's fields from the billing service's JSON once, in the constructor, and
 * exposes them read-only; IabHelper builds these for owned and new purchases and relies on the SKU
 * and token.
 */
package com.lorravo.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the billing service's purchase data JSON (its signature is not
 * checked here).
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers purchaseToken and falls back to token; with neither key the token is the empty
        // string, which IabHelper.consume refuses. Other missing fields read as empty strings or
        // 0, and malformed JSON throws JSONException.
        token = o.has("purchaseToken") ? o.getString("purchaseToken") : o.optString("token");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", state=" + purchaseState
                + ", token=" + token + "}";
    }
}
