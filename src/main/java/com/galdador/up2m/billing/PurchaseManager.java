/*
 * Connects to Google Play Billing and mirrors ownership of an in-app purchase into the default
 * SharedPreferences flag "is_pro_app". When the connection is set up, owned purchases are checked.
 * If one is completed, the flag is set and the app restarts at SplashActivity. If not, the
 * "remove_ads" details are fetched into the public static removeAdsDetails. New purchases arrive
 * through onPurchasesUpdated and are acknowledged, and only a successful acknowledgement turns the
 * flag on. connectBilling must run first, because every other path reads the static billingClient
 * it creates.
 */
package com.galdador.up2m.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galdador.barcodescanner.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    //region Variables
    public static SkuDetails removeAdsDetails;
    /**
     * Static and shared by all instances; each connectBilling call replaces it with a new client.
     */
    public static BillingClient billingClient;
    private Context context;
    //endregion

    public PurchaseManager(Context context) {
        this.context = context;

    }

    public void connectBilling() {
        BillingClient.Builder newBuilder = BillingClient.newBuilder(this.context);
        // Pending purchases must be enabled on the builder, or build() throws.
        newBuilder.enablePendingPurchases();
        // Purchase results from the purchase flow are delivered to onPurchasesUpdated on this
        // instance.
        newBuilder.setListener(this);
        billingClient = newBuilder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Reads the purchases cached by the Play Store without a network round trip;
                    // the returned list may be null, which counts as no purchase.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(
                            BillingClient.SkuType.INAPP
                    );
                    boolean hasCompletedPurchase = false;
                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    if (purchasesList != null) {
                        for (Purchase purchase : purchasesList) {
                            // A PENDING purchase does not count, so a purchase still awaiting
                            // payment leads to the details query instead of pro state.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                hasCompletedPurchase = true;
                                break;
                            }
                        }
                    }
                    if (hasCompletedPurchase) {
                        setProState(true);
                    } else {
                        // no active purchase found
                        queryRemoveAdsDetails();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a successful reconnect runs the ownership
                // check again and may restart the app a second time.
                if (billingClient != null) {
                    billingClient.startConnection(this);
                }
            }
        });

    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase was successful.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 7 && purchases != null) {
            // purchase already exists
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else {
            setProState(false);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Called once per acknowledgePurchase request. Each OK response writes true and starts
        // SplashActivity again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setProState(true);
        }
    }


    /**
     * Only PURCHASED, unacknowledged purchases are sent. An already acknowledged purchase gets no
     * request, so no callback follows and this path never sets pro state for it.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());

                AcknowledgePurchaseParams ackPurchase = builder.build();
                billingClient.acknowledgePurchase(ackPurchase, this);
            }
        }
    }


    /**
     * Asks for one in-app SKU. The answer arrives later on the listener, so removeAdsDetails is
     * not ready when this method returns.
     */
    private void queryRemoveAdsDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams params = builder.build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        if ("remove_ads".equals(sku)) {
                            removeAdsDetails = skuDetails;
                        }
                    }
                }
            }
        });

    }

    /**
     * apply() writes the flag asynchronously. The restart carries NEW_TASK because the stored
     * context may not be an Activity, and CLEAR_TOP removes any SplashActivity instances above the
     * target.
     */
    private void setProState(boolean myState) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_pro_app", myState);
        editor.apply();
        if (myState) {
            Intent mStartActivity = new Intent(context, SplashActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mStartActivity);
        }
    }
}
