/*
 * Stand-in for the in-app billing service (the store and its billing servers are not had here).
 * It answers unpaid: setup succeeds, the inventory holds no purchase and every purchase is
 * refused. Only a test's own call to addOwnedPurchase puts a purchase in.
 */
package obdavia.tamilfmworld.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
    /** Response code of a refused purchase: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final Map<String, Purchase> owned = new HashMap<>();

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /** For tests only: the store now holds this purchase for the user. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void setDebugLogging(boolean enabled) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful"));
    }

    public void queryInventory(InventoryListener listener) {
        listener.onInventoryLoaded(new BillingResult(0, "Inventory loaded"), new Inventory(new HashMap<>(owned)));
    }

    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing is unavailable"), null);
    }

    public void consume(Purchase purchase, ConsumeListener listener) throws BillingException {
        if (owned.remove(purchase.getSku()) == null) throw new BillingException("Item not owned: " + purchase.getSku());
        listener.onConsumeFinished(purchase, new BillingResult(0, "Consumed"));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws BillingException {
    }
}
