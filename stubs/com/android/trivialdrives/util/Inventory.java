/* Stand-in for the in-app billing v3 helper's Inventory (the helper is not served here). */
package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    /**
     * Holds purchases only, while the helper's Inventory also keeps SKU details by SKU.
     */
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
