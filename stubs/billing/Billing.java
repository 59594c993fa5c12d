package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service. It answers "not purchased" for every product; only a
 * test's own call to {@link #setPurchasedForTest} records a purchase.
 */
public class Billing {
    /** The product that removes the ads. */
    public static final String ADS_FREE = "ads_free";
    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    public static synchronized void setPurchasedForTest(String productId, boolean bought) {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
