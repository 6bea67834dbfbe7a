/*
 * Runs a Google Play in-app purchase for one product and reports the outcome through a PayResult
 * obtained from PayResult.getInStance(). googlePlayInit stores the order fields, creates the
 * IabHelper and shows a blocking dialog, then a background thread posts to a Handler that starts
 * billing setup on the UI thread; setup queries inventory and consumes any copy of the product
 * already owned. googlePay then launches the purchase with a JSON developer payload, a matching
 * purchase is checked by the server, and only after that is it consumed. Purchase failure, verify
 * failure and both consume results fill PayResult, call GBSdkAPI.notifyChanged and finish the
 * activity; googlePlayInit must run before googlePay.
 */
package com.lorravo.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorravo.googleplay.IabHelper;
import com.lorravo.googleplay.IabResult;
import com.lorravo.googleplay.Inventory;
import com.lorravo.googleplay.Purchase;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;

import org.json.JSONObject;

public class GooglePay {

    /**
     * Request code handed to launchPurchaseFlow in googlePay.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Created in googlePlayInit and set to null by onDestroy; the setup, inventory, purchase and
     * consume listeners test it for null and stop once it has been disposed.
     */
    public IabHelper mHelper;

    private String SKU_PROId;
    private String amount;
    private String heima_orderId;
    //gameboss 游戏服ID
    public String serverId="";
    /**
     * These four are filled from the Google purchase in verifyDeveloperPayload, just before the
     * server check.
     */
    public String google_orderId="";
    public String purchaseTime="";
    public String purchaseState="";
    public String purchaseToken="";

    private String cp_orderId="";
    private String extInfo="";

    private Activity mActivity;
    private PayResult payResult;
    public static GooglePay googlePay;

    private ProgressDialog progressDialog;
    /**
     * Creates the instance on the first call and returns the same object afterwards, so order
     * fields from an earlier googlePlayInit stay until the next one overwrites them.
     */
    public static GooglePay getInStance(){
        if (googlePay==null) {
            googlePay = new GooglePay();
        }
        return googlePay;
    }

    /**
     * Each key is read with toString, so a Bundle missing any of these six keys throws
     * NullPointerException before the helper or dialog exist.
     */
    public void googlePlayInit(Activity activity, Bundle map) {

        mActivity=activity;
        payResult=PayResult.getInStance();
        SKU_PROId=map.get("sku").toString();
        amount=map.get("amount").toString();
        heima_orderId=map.get("gameboss_orderId").toString();
        extInfo=map.get("payextinfo").toString();
        cp_orderId=map.get("orderNumber").toString();
        serverId=map.get("serverId").toString();

        // Refuses to run under any package name starting with "com.example".
        if (mActivity.getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        mHelper = new IabHelper(mActivity);
        mHelper.enableDebugLogging(true);
        // The dialog can't be cancelled by the user; it stays up until the setup or inventory
        // callbacks dismiss it.
        progressDialog=new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.d("CH_log","4.7_finish googlePlayInit");
        // The thread only posts an empty message; the Handler then moves to the UI thread, so
        // billing setup starts after googlePlayInit has returned.
        Thread thread=new Thread(){
            @Override
            public void run() {
                Log.d("CH_log","4.7_start handler.sendEmptyMessage");
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

   /**
    * A Handler built with no Looper argument binds to the looper of the thread that constructs the
    * instance; any message, whatever its what value, leads to checkPurchase on the UI thread.
    */
   private Handler handler=new Handler(){
       @Override
       public void handleMessage(Message msg) {
           mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   Log.d("CH_log","4.7_start checkPurchase");
                   checkPurchase();
               }
           });
       }
   };
    /**
     * Setup failure only dismisses the dialog and shows an alert; no PayResult is sent and the
     * activity stays open. On success the inventory query continues in mGotInventoryListener.
     */
    private void checkPurchase(){

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    if (progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    alert("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    if (progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    return;
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // An owned purchase of SKU_PROId is consumed with an inline listener that only logs and
        // closes the dialog, not with mConsumeFinishedListener, so clearing it sends no PayResult.
        // Either way the dialog closes and a new purchase can be launched.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                alert("Failed to query inventory: " + result);
                return;
            }

            // An already owned purchase of this product is consumed before a new one is made
            Purchase purchase = inventory.getPurchase(SKU_PROId);
            System.out.println("purchase----->" + purchase);
            if (purchase != null) {
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {

                        GBLog.i("callback---" + purchase + ",result" + result);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /*
    * Consumption
    * */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Last step of a purchase, reached only after the server accepted the order. Success sends
        // code 0 with the full set of order, token and payload fields; failure sends code 2 with
        // only the CP order id and extra info set by this branch.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            System.out.print("Consume  purchase-->" + purchase + ",result" + result);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.isSuccess()) {

                payResult.setCode(0);
                payResult.setMessage("recharge and consume success");
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setStatus("success");
                payResult.setGoogleOrderId(purchase.getOrderId());
                payResult.setGamebossOrderId(heima_orderId);
                payResult.setCpOrderId(cp_orderId);
                payResult.setExtInfo(extInfo);
                try {
                    // For example "300" gives 300, while "9.99" or a non-numeric value throws and
                    // is reported as 0.
                    payResult.setAmount(Integer.parseInt(amount));
                }catch (Exception e){
                    e.printStackTrace();
                    payResult.setAmount(0);
                }
                payResult.setDeveloperPayload(purchase.getDeveloperPayload());
                payResult.setPurchaseToken(purchase.getToken());
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();


            } else {

                payResult.setCode(2);
                payResult.setMessage("recharge success,but consume fail");
                payResult.setStatus("fail");
                payResult.setCpOrderId(cp_orderId);
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setExtInfo(extInfo);
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();
            }
        }
    };

    // Callback when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed or cancelled flow reports code 2 and finishes the activity. On success only a
        // purchase whose SKU equals SKU_PROId goes on to the server check; any other SKU leaves
        // the result unreported.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            System.out.println("result-->" + result + ",purchase-->" + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                payResult.setCode(2);
                payResult.setMessage("recharge fail");
                payResult.setStatus("fail");
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setExtInfo(extInfo);
                payResult.setCpOrderId(cp_orderId);
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();
                return;
            }

            if (purchase.getSku().equals(SKU_PROId)) {
                // The dialog is shown again with no null check, which depends on googlePlayInit
                // having created it.
                progressDialog.show();
                verifyDeveloperPayload(purchase);


            }
        }
    };

    private void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /*
    build the developer payload sent with the purchase
    * */
    private String getDeveloperPayload() {
        // Carries server code, game code and user id from GBHttpHelper, the SDK order id and fixed
        // currency "TWD"; the string goes into launchPurchaseFlow and is read back from the
        // Purchase into PayResult. Returns null if building the JSON throws.
        JSONObject developerPayload=new JSONObject();
        try {
            developerPayload.put("serverCode",serverId);
            developerPayload.put("gameCode", GBHttpHelper.getInstance().gameCode);
            developerPayload.put("moneyType","TWD");
            developerPayload.put("orderId",heima_orderId);
            developerPayload.put("payFrom","gameboss");
            developerPayload.put("userId", GBHttpHelper.getInstance().userId);
            developerPayload.put("orderSign", "");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return developerPayload.toString();
    }

    /**
     * No local payload comparison happens here: the purchase fields are stored, then
     * GBSdkAPI.verifyOrder decides. Code 0 consumes the purchase through mConsumeFinishedListener;
     * any other code shows a toast, reports code 2 with the Google order data and finishes.
     */
    private void verifyDeveloperPayload(final Purchase p) {
        google_orderId=p.getOrderId();
        purchaseTime=""+p.getPurchaseTime();
        purchaseState=""+p.getPurchaseState();
        purchaseToken=p.getToken();
        GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {
            @Override
            public void onResponse(Result result) {

                if (result.getCode()==0){
                    mHelper.consumeAsync(p, mConsumeFinishedListener);
                }else {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_google_xiaohao_fail"));
                    payResult.setCode(2);
                    payResult.setMessage("recharge verify fail");
                    payResult.setType(GBConstants.GBCallbackType.PAY);
                    payResult.setStatus("fail");
                    payResult.setExtInfo(extInfo);
                    payResult.setCpOrderId(cp_orderId);
                    payResult.setGoogleOrderId(p.getOrderId());
                    payResult.setDeveloperPayload(p.getDeveloperPayload());
                    payResult.setPurchaseToken(p.getToken());
                    GBSdkAPI.notifyChanged(payResult);
                    mActivity.finish();
                }
            }

            @Override
            public void onError(Exception exception) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                CustomerToast.showToast(mActivity,ResourceUtil.getStringId(mActivity, "gameboss_google_verify_error"));
            }
        });

    }

    /**
     * After this every listener returns early on the null helper, and googlePay would fail until
     * googlePlayInit runs again.
     */
    public void onDestroy(){
        if (mHelper != null){
            mHelper.dispose();
            mHelper = null;
        }
    }


    /**
     * The payload is rebuilt on each call from the current serverId and order id; setup from
     * googlePlayInit must have finished first.
     */
    public void googlePay(){
        mHelper.launchPurchaseFlow(mActivity, SKU_PROId, RC_REQUEST, mPurchaseFinishedListener, getDeveloperPayload());


    }
}
