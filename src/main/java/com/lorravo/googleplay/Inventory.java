package com.lorravo.googleplay;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as listed by the billing service.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** The owned purchase of this SKU, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
