/*
 * Wraps the Play Store billing service for one app: startSetup binds it and publishes the service
 * only after it reports in-app support, and the query, purchase and consume operations each read
 * that published service and fail with ERROR_NO_SERVICE while it is null. Listing and consuming
 * make blocking service calls on a new thread and post the answer to the main looper; a purchase
 * starts the store's screen and is completed by handleActivityResult, which the host must call
 * with the activity result. One pending purchase is kept in the request code and listener fields,
 * and dispose unbinds and clears all of this.
 */
package com.lorravo.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing over the Play Store's billing service (IInAppBillingService, API version 3):
 * set-up, owned purchases, the purchase flow and consumption. Service calls for the inventory and
 * consumption run on a worker thread; every listener is called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String NO_SERVICE = "no billing service answered";
    private static final String NOT_READY = "billing is not set up";
    /** Billing service response codes used here. */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    /** Codes of this helper for failures that have no service response code. */
    public static final int ERROR_NO_SERVICE = -101;
    public static final int ERROR_REMOTE_CALL = -102;
    public static final int ERROR_BAD_ANSWER = -103;
    public static final int ERROR_NO_PURCHASE_DATA = -104;
    public static final int ERROR_LAUNCH = -105;
    public static final int ERROR_CANCELED = -106;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String packageName;
    /**
     * Every listener call is posted through this, so listeners run on the main thread whatever
     * thread produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private ServiceConnection connection;
    /**
     * Written by the connection callbacks and read from worker threads; null means not set up or
     * disconnected, and each operation copies it once into a local before use.
     */
    private volatile IInAppBillingService service;
    /**
     * The one pending purchase: its request code and listener, set when the purchase screen starts
     * and cleared when answered; starting a new purchase replaces both.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx) {
        // Keeps the application context, so the helper does not hold the activity it was made
        // with; binding and unbinding go through it.
        context = ctx.getApplicationContext();
        packageName = ctx.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /** Binds the billing service and checks that it supports in-app items at version 3. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("setup: binding the billing service");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder, which is reported as no service.
                if (s == null) {
                    listener.onIabSetupFinished(new IabResult(ERROR_NO_SERVICE, NO_SERVICE));
                    return;
                }
                try {
                    // The service is published only after this check passes, so the operations
                    // never use a service that refused in-app items.
                    int response = s.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != RESPONSE_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "billing service does not support in-app items (v3)"));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(ERROR_REMOTE_CALL,
                            "billing service call failed during setup"));
                    return;
                }
                service = s;
                logDebug("setup: billing ready");
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "billing ready"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("billing service disconnected");
                // Clearing it makes later operations answer ERROR_NO_SERVICE instead of calling a
                // dead binder.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play Store's service; Android requires an
        // explicit intent for bindService.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // When the bind fails the connection is dropped so dispose does not unbind it, and the
        // listener is posted rather than called so that, as on success, it runs after startSetup
        // returns.
        if (!bound) {
            connection = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(ERROR_NO_SERVICE, NO_SERVICE));
                }
            });
        }
    }

    /** Lists the owned in-app purchases. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The inventory is filled on the worker thread and handed over only through the
                // posted runnable; after a failure on a later page it still holds the purchases of
                // earlier pages.
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // One read of the volatile field, so a disconnect during the loop does not become a null
        // dereference; a dead binder throws RemoteException instead.
        IInAppBillingService s = service;
        if (s == null) {
            return new IabResult(ERROR_NO_SERVICE, NOT_READY);
        }
        String continuation = null;
        try {
            // Pages through the list: the first call sends a null token and each answer's
            // INAPP_CONTINUATION_TOKEN feeds the next, so an answer with a token followed by one
            // without makes two calls.
            do {
                Bundle owned = s.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuation);
                int response = getResponseCode(owned);
                if (response != RESPONSE_OK) {
                    return new IabResult(response, "billing service refused the purchase list");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // All three lists must be present even though only the purchase data list is read.
                if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || data == null
                        || !owned.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    return new IabResult(ERROR_BAD_ANSWER, "purchase list is incomplete");
                }
                for (String json : data) {
                    // Inventory keys purchases by SKU, so a later purchase of the same SKU
                    // replaces an earlier one.
                    inventory.addPurchase(new Purchase(json));
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null);
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE_CALL, "billing service call failed while listing");
        } catch (JSONException e) {
            return new IabResult(ERROR_BAD_ANSWER, "owned purchase data is not JSON");
        }
        logDebug("owned purchases listed");
        return new IabResult(RESPONSE_OK, "owned purchases listed");
    }

    /**
     * Asks the service for a buy intent and starts it for a result; the answer comes back through
     * handleActivityResult. May be called from any thread: the work is done on the main thread.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        // The work moves to the main thread, where startIntentSenderForResult is called and the
        // purchase fields are set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult failure = startPurchase(act, sku, requestCode, listener, extraData);
                if (failure != null) {
                    // A failed start leaves no purchase pending, so the listener field is cleared
                    // and the listener is answered at once with no purchase.
                    purchaseListener = null;
                    listener.onIabPurchaseFinished(failure, null);
                }
            }
        });
    }

    /** Starts the purchase screen; null when started, else the failure. */
    private IabResult startPurchase(Activity act, String sku, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService s = service;
        if (s == null) {
            return new IabResult(ERROR_NO_SERVICE, NOT_READY);
        }
        logDebug("buy " + sku + " payload " + extraData);
        try {
            Bundle buy = s.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // The refusal is tested before the intent, so a refusal that comes with no intent
            // reports the service's code rather than ERROR_BAD_ANSWER.
            if (response != RESPONSE_OK) {
                return new IabResult(response, "billing service refused to sell " + sku);
            }
            if (pending == null) {
                return new IabResult(ERROR_BAD_ANSWER, "billing service gave no buy intent for " + sku);
            }
            // Recorded before the screen starts, because the answer arrives later through
            // handleActivityResult, which matches on these.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // No fill-in extras, flags or mask: the store's intent is sent as given, and its
            // result returns to the activity's onActivityResult.
            act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return null;
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE_CALL, "billing service call failed while buying " + sku);
        } catch (IntentSender.SendIntentException e) {
            return new IabResult(ERROR_LAUNCH, "could not start the purchase screen: " + e.getMessage());
        }
    }

    /**
     * Handles the purchase screen's result and answers the purchase listener. Returns false when
     * the request code is not the one of the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a purchase started with code 10001 is answered only by a result carrying 10001;
        // any other code, or no pending purchase, returns false and leaves the result to the
        // caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before answering, so each purchase is answered at most once even if a result
        // arrives again.
        purchaseListener = null;
        // Checks run in order: no data gives ERROR_BAD_ANSWER, then the service's code (1 reads as
        // canceled), then a non-OK result code gives ERROR_CANCELED, then missing purchase data or
        // signature; the signature must be present but is not verified.
        int response = data == null ? ERROR_BAD_ANSWER : getResponseCode(data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        logDebug("buy result " + resultCode + " response " + response + " data " + json);
        Purchase purchase = null;
        IabResult result;
        if (response != RESPONSE_OK) {
            result = new IabResult(response,
                    response == RESPONSE_USER_CANCELED ? "purchase canceled" : "purchase failed");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(ERROR_CANCELED, "purchase screen closed with result " + resultCode);
        } else if (json == null || signature == null) {
            result = new IabResult(ERROR_NO_PURCHASE_DATA, "purchase answer lacks its data or signature");
        } else {
            try {
                purchase = new Purchase(json);
                result = new IabResult(RESPONSE_OK, "purchased " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(ERROR_BAD_ANSWER, "purchase data is not JSON");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes an owned purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private IabResult consume(Purchase purchase) {
        IInAppBillingService s = service;
        if (s == null) {
            return new IabResult(ERROR_NO_SERVICE, NOT_READY);
        }
        String token = purchase.getToken();
        // Purchase falls back to an empty string when its data has no token, so that case ends
        // here without a service call.
        if (token == null || token.isEmpty()) {
            return new IabResult(ERROR_NO_PURCHASE_DATA, "no token to consume " + purchase.getSku());
        }
        try {
            int response = s.consumePurchase(API_VERSION, packageName, token);
            if (response != RESPONSE_OK) {
                return new IabResult(response, "billing service refused to consume " + purchase.getSku());
            }
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE_CALL, "billing service call failed while consuming");
        }
        logDebug("consumed " + purchase.getSku());
        return new IabResult(RESPONSE_OK, "consumed " + purchase.getSku());
    }

    /** Unbinds the billing service; the helper is not usable afterwards. */
    public void dispose() {
        logDebug("dispose");
        // Only a connection that was bound is unbound; unbinding an unknown connection throws
        // IllegalArgumentException, which is only logged.
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbind: " + e);
            }
        }
        // After this each operation answers ERROR_NO_SERVICE; listener calls already posted still
        // run.
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /** RESPONSE_CODE of an answer: missing means OK; the service may send it as int or long. */
    private static int getResponseCode(Bundle b) {
        // A null bundle or a missing code counts as OK; any number is truncated to int, e.g. a
        // Long 7 gives 7, and any other type, such as the String "0", gives ERROR_BAD_ANSWER.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return RESPONSE_OK;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return ERROR_BAD_ANSWER;
    }
}
