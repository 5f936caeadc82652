// Stand-in for Google Play's in-app billing service, which cannot run here (no Play Store, and its
// library is not on Maven Central). Only what the app calls: product details in the service's JSON
// and a purchase flow that always ends unpaid.
package it.selnebex.stub.billing;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The billing service as the app sees it. Every purchase ends with no receipt, so nothing is ever
 * paid; only test code can swap in another answer through the package-private service field.
 */
public class Billing {

    /**
     * End of a purchase flow. receipt is null when nothing was paid.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, String receipt);
    }

    static Billing service = new Billing();

    public static Billing get() {
        return service;
    }

    /**
     * One JSON object (productId, type, price, title, description) per product id, e.g.
     * "coins_500" is a pack of 500 coins.
     */
    public List<String> getSkuDetails(List<String> skus) {
        List<String> res = new ArrayList<>();
        for (String sku : skus) {
            int coins = Integer.parseInt(sku.substring(sku.indexOf('_') + 1));
            try {
                res.add(new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("price", String.format(Locale.ITALY, "%.2f €", coins / 100.0))
                        .put("title", coins + " monete")
                        .put("description", "Pacchetto da " + coins + " monete").toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return res;
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, null);
    }
}
