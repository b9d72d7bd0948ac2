/*
 * Stand-in for the in-app billing service (not had here): what the user owns.
 */
package obdavia.tamilfmworld.billing;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
