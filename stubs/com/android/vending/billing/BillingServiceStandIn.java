/*
 * A single static OWNED map is shared by BuyActivity, which adds purchases, and the binder, which
 * lists, checks and removes them. A purchase therefore stays owned across binds until
 * consumePurchase removes it, and getBuyIntent answers ITEM_ALREADY_OWNED for that product until
 * then.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's in-app billing service (action
 * "com.android.vending.billing.InAppBillingService.BIND", API version 3) and its purchase screen.
 * Logs every call under the tag "BillingStandIn". The buy intent opens BuyActivity, which answers
 * unpaid (RESPONSE_CODE 1, user canceled, no purchase data) unless a test has called
 * setAnswerPaid(true): then it makes a purchase (JSON data and a signature) that stays owned, and
 * is listed by getPurchases, until it is consumed.
 */
public class BillingServiceStandIn extends Service {
    public static final String TAG = "BillingStandIn";
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static boolean answerPaid;
    private static int orderCount;
    private static int buyCount;
    /** Owned purchases by token: {package, sku, purchase data, signature}. */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<String, String[]>();

    /** For tests only: makes the purchase screen answer paid (default false, unpaid). */
    public static synchronized void setAnswerPaid(boolean paid) {
        Log.i(TAG, "setAnswerPaid " + paid);
        answerPaid = paid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
                return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Log.i(TAG, "getBuyIntent " + packageName + " " + sku + " " + type + " payload=" + developerPayload);
                Bundle answer = new Bundle();
                if (apiVersion < 3 || !"inapp".equals(type)) {
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                } else if (isOwned(packageName, sku)) {
                    answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                } else {
                    Intent buy = new Intent(BillingServiceStandIn.this, BuyActivity.class)
                            .putExtra("packageName", packageName).putExtra("sku", sku)
                            .putExtra("developerPayload", developerPayload);
                    answer.putInt("RESPONSE_CODE", OK);
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this,
                            nextBuy(), buy, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                }
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Unlike Play's billing service, which pages its answer with a continuation token,
                // this stub ignores continuationToken and apiVersion and returns every owned
                // purchase in one bundle.
                Log.i(TAG, "getPurchases " + packageName + " " + type + " continuation=" + continuationToken);
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (BillingServiceStandIn.class) {
                    for (String[] p : OWNED.values()) {
                        if (p[0].equals(packageName)) {
                            skus.add(p[1]);
                            data.add(p[2]);
                            signatures.add(p[3]);
                        }
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", "inapp".equals(type) ? OK : BILLING_UNAVAILABLE);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                Log.i(TAG, "consumePurchase " + packageName + " token=" + purchaseToken);
                synchronized (BillingServiceStandIn.class) {
                    String[] p = OWNED.get(purchaseToken);
                    if (p == null || !p[0].equals(packageName)) {
                        return ITEM_NOT_OWNED;
                    }
                    OWNED.remove(purchaseToken);
                    return OK;
                }
            }
        };
    }

    private static synchronized int nextBuy() {
        return ++buyCount;
    }

    private static synchronized boolean isOwned(String packageName, String sku) {
        for (String[] p : OWNED.values()) {
            if (p[0].equals(packageName) && p[1].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The purchase screen's answer, put into data; true when paid. */
    static synchronized boolean answerPurchase(String packageName, String sku, String payload, Intent data) {
        if (!answerPaid) {
            Log.i(TAG, "purchase of " + sku + ": unpaid (user canceled)");
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return false;
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject()
                    .put("orderId", String.format("GPA.STANDIN-%04d", ++orderCount))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token);
            String json = purchase.toString();
            // A digest of the data stands in for Play's RSA signature.
            String signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
            OWNED.put(token, new String[]{packageName, sku, json, signature});
            Log.i(TAG, "purchase of " + sku + ": paid " + json);
            data.putExtra("RESPONSE_CODE", OK);
            data.putExtra("INAPP_PURCHASE_DATA", json);
            data.putExtra("INAPP_DATA_SIGNATURE", signature);
            return true;
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase screen: answers at once with the result of answerPurchase and closes. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Unlike Play's purchase screen, which waits for the user to confirm or cancel, this
            // one answers as soon as it is created.
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Intent data = new Intent();
            boolean paid = answerPurchase(in.getStringExtra("packageName"), in.getStringExtra("sku"),
                    in.getStringExtra("developerPayload"), data);
            setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    }
}
