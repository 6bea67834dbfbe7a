/*
 * One PayResult object, reached through getInStance, carries a payment's outcome: the order ids,
 * the amount as an int, extInfo, developerPayload and purchaseToken, along with the code, message,
 * status and type inherited from Result. Every caller of getInStance gets the same object, so a
 * value set at one step stays there for later reads until something overwrites it.
 */
package com.lorravo.sdk.callback;

/**
 * 支付结果，整个支付流程共用一个实例
 */
public class PayResult extends Result {

    /**
     * Created on the first getInStance call and, being static, kept for the life of the process.
     */
    private static PayResult instance;

    private String gamebossOrderId;
    private String googleOrderId;
    private String cpOrderId;
    private String extInfo;
    private int amount;
    private String developerPayload;
    private String purchaseToken;

    /**
     * Synchronized so that two threads making the first call at once cannot each create an object;
     * later calls return the one already stored.
     */
    public static synchronized PayResult getInStance() {
        if (instance == null) {
            instance = new PayResult();
        }
        return instance;
    }

    public String getGamebossOrderId() {
        return gamebossOrderId;
    }

    public void setGamebossOrderId(String gamebossOrderId) {
        this.gamebossOrderId = gamebossOrderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        return super.toString() + " gamebossOrderId=" + gamebossOrderId + ", googleOrderId=" + googleOrderId
                + ", cpOrderId=" + cpOrderId + ", amount=" + amount;
    }
}
