// Stands in for Play Billing's SkuDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        this.title = sku.replace('_', ' ');
    }

    public String getSku() {
        return sku;
    }
}
