package com.minovex.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.model.BillingUpdatesListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";

    // iap id
    public static final String SKU_SUB_WEEKLY = "paint.by.number.android.weekly.premium";
    public static final String SKU_SUB_MONTHLY = "paint.by.number.android.monthly.premium";

    public final static String SKU_HINTS_5 = "paint.by.number.android.iap.1";
    public final static String SKU_HINTS_12 = "paint.by.number.android.iap.2";

    private BillingClient mBillingClient;

    // Is setup done?
    private boolean mIsServiceConnected;

    private BillingUpdatesListener mBillingUpdatesListener;

    // Billing client setup response code
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private Set<String> mTokensToBeConsumed;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public BillingManager(Context context, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchasedList();
            }
        });
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == 0) {
            mBillingUpdatesListener.onPurchasesUpdated(0, purchases);
        } else if (resultCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            mBillingUpdatesListener.onPurchasesUpdated(resultCode, null);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            mBillingUpdatesListener.onPurchasesUpdated(resultCode, null);
        }
    }


    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    private void queryPurchasedList() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases("subs");
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - startTime) + "ms");

                    if (subscriptionResult.getResponseCode() == 0
                            && subscriptionResult.getPurchasesList() != null && purchasesResult.getPurchasesList() != null) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchasedList() got an error response code: " + purchasesResult.getResponseCode());
                }
                if (purchasesResult.getResponseCode() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode()
                            + ") was bad - quitting");
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");
                // Report the new list of purchases to the listener
                onPurchasesUpdated(0, purchasesResult.getPurchasesList());
            }
        });
    }

    public void queryPurchasedList(final QueryCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases("subs");
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - startTime) + "ms");

                    if (subscriptionResult.getResponseCode() == 0
                            && subscriptionResult.getPurchasesList() != null && purchasesResult.getPurchasesList() != null) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchasedList() got an error response code: " + purchasesResult.getResponseCode());
                }
                if (purchasesResult.getResponseCode() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode()
                            + ") was bad - quitting");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");
                if (callback != null) {
                    callback.onResult(purchasesResult.getPurchasesList());
                }
            }
        });
    }


    /**
     * Calls the billing client functions to query sku details for the given item type.
     * SKU details are useful for displaying item names and price lists to the user, and are
     * required to make a purchase.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (listener != null) {
                    listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                }
            }
        });
            }
        });
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void startPurchaseFlow(final Activity activity, final String skuId, final String oldSkuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).setOldSku(oldSkuId).build();
                mBillingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        if (callback != null) {
                            callback.onResult(purchaseToken, responseCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
     * client connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Perform a service request. If the service is not connected try to reconnect.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public interface QueryCallback {
        void onResult(List<Purchase> purchases);
    }

    public interface ConsumeCallback {
        void onResult(String token, int resultCode);
    }
}
