// Stands in for Play Billing's BillingFlowParams under its minified name f_2 (builder f_2.a_2).
package com.android.billingclient.api;

public class f_2 extends BillingFlowParams {
    public static a_2 e() {
        return new a_2();
    }

    public static class a_2 extends BillingFlowParams.Builder {
        public a_2 b(SkuDetails skuDetails) {
            setSkuDetails(skuDetails);
            return this;
        }

        public f_2 a() {
            return new f_2();
        }
    }
}
