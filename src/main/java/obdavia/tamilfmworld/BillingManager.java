package obdavia.tamilfmworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import obdavia.tamilfmworld.billing.BillingHelper;
import obdavia.tamilfmworld.billing.BillingResult;
import obdavia.tamilfmworld.billing.Inventory;
import obdavia.tamilfmworld.billing.Purchase;

/**
 * Handles the in-app purchase that removes ads
 */
public class BillingManager {
    Activity activity;

    // The helper object
    BillingHelper helper;

    /**
     * Sent as the developer payload with every purchase and compared in verifyPurchase. Changing
     * it makes purchases made under the old value fail verification, so they read as not owned.
     */
    String payload = "ANY_PAYLOAD_STRING";

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Initializes the in-app billing helper
     */
    public void startSetup() {
        Log.d("BILLING", "Creating IAB helper.");
        helper = new BillingHelper(activity, RadioUtils.base64EncodedPublicKey);

        // debug logging off
        helper.setDebugLogging(false);

        Log.d("BILLING", "Starting setup.");
        helper.startSetup(new BillingHelper.SetupListener() {
            public void onSetupFinished(BillingResult result) {
                Log.d("BILLING", "Setup finished.");

                // On failed setup nothing is queried and adsRemoved keeps whatever value it had.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("BILLING", "Setup successful. Querying inventory.");
                try {
                    // A query failure is only logged, and adsRemoved is left unchanged.
                    helper.queryInventory(inventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Listener that's called when we finish querying the items we own
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryLoaded(BillingResult result, Inventory inventory) {
            Log.d("BILLING", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d("BILLING", "Query inventory was successful.");
            Purchase premiumPurchase = inventory.getPurchase(RadioUtils.skuRemoveAds);
            // Ads count as removed only when the purchase exists and its payload matches. A
            // missing or mismatched purchase resets the flag to false.
            RadioUtils.adsRemoved = (premiumPurchase != null && verifyPurchase(premiumPurchase));
            ((MainActivity) activity).loadAd();
            Log.d("BILLING", "User has " + (RadioUtils.adsRemoved ? "REMOVED ADS" : "NOT REMOVED ADS"));

            Log.d("BILLING", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Launches the billing purchase dialog for upgrade to remove ads
     */
    public void launchPurchase() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before startSetup or after dispose, helper is null and the call throws; the
                    // exception is only logged. The reply arrives through handleActivityResult,
                    // which the activity must forward for purchaseListener to fire.
                    helper.launchPurchase(activity, RadioUtils.skuRemoveAds, 10111, purchaseListener, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback for when a purchase is finished
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("BILLING", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (helper == null) return;

            // Checks run in order: failure, then payload verification, then SKU. Only a verified
            // purchase of the remove-ads SKU hides ads. Responses 7 and -1005 get their own
            // messages; any other failure shows the whole result.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {
                    showError("You have already purchased. Please try restarting the app.");
                } else if (result.getResponse() == -1005) {
                    showError("You have cancelled the purchase process.");
                } else {
                    showError("Error purchasing: " + result);
                }
                return;
            }
            if (!verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                return;
            }
            Log.d("BILLING", "Purchase successful.");

            if (purchase.getSku().equals(RadioUtils.skuRemoveAds)) {
                markAdsRemoved();
                ((MainActivity) activity).hideAds();
            }
        }
    };

    /**
     * Verify that the purchase is authentic
     * @param p The billing purchase object
     * @return boolean Purchase Authenticity
     */
    boolean verifyPurchase(Purchase p) {
        // the payload must match the one sent with the purchase request
        return payload.equals(p.getDeveloperPayload());
    }

    /**
     * Mark the ads as removed.
     */
    private void markAdsRemoved() {
        RadioUtils.adsRemoved = true;
    }

    /* Query the inventory and consume the remove-ads purchase if it is owned */
    public void consumeAds() {
        Log.d("BILLING", "Consume Ads. Querying inventory.");
        try {
            helper.queryInventory(new BillingHelper.InventoryListener() {
                @Override
                public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                    Purchase premiumPurchase = inventory.getPurchase(RadioUtils.skuRemoveAds);
                    // The flag is set before consuming and the consume listener does nothing, so
                    // it stays true until the next inventory query.
                    RadioUtils.adsRemoved = (premiumPurchase != null && verifyPurchase(premiumPurchase));

                    if(RadioUtils.adsRemoved)
                    {
                        try {
                            helper.consume(premiumPurchase, new BillingHelper.ConsumeListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, BillingResult result) {

                                }
                            });
                        } catch (BillingHelper.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Launch disposing of the billing session
     */
    public void dispose() {
        Log.d("BILLING", "Destroying helper.");
        if (helper != null) {
            try {
                helper.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
            // Cleared even if dispose throws. Every callback checks for null and returns, so
            // results arriving after this are ignored.
            helper = null;
        }
    }

    /**
     * Display an error message in an alert dialog
     * @param message Error message
     */
    void showError(String message) {
        Log.e("BILLING", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    /**
     * Display alert message
     * @param message Alert message
     */
    void showAlert(final String message) {
        // Posted to the UI thread so showError can be called from any thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d("BILLING", "Showing alert dialog: " + message);
                bld.create().show();
            }
        });
    }

    /**
     * Passes an activity result to the billing helper
     * @return false if the helper did not handle the result
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BILLING", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // With no helper, the result is reported as handled.
        if (helper == null) return true;

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        } else {
            Log.d("BILLING", "onActivityResult handled by IABUtil.");
            return true;
        }
    }
}
