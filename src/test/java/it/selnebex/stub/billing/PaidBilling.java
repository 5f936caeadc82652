package it.selnebex.stub.billing;

import android.app.Activity;

/**
 * Test-only billing answer: every purchase is paid, with the given receipt. Only test code can
 * install it, through the stand-in's package-private service field.
 */
public class PaidBilling extends Billing {

    private final String receipt;

    private PaidBilling(String receipt) {
        this.receipt = receipt;
    }

    public static void install(String receipt) {
        service = receipt == null ? new Billing() : new PaidBilling(receipt);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, receipt);
    }
}
