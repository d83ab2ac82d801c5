// Stand-in for Google Play Billing's buy-intent request: answers billing unavailable.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BuyIntentTask implements Callable<Bundle> {
    public BuyIntentTask(BillingConnection client, int apiVersion, String productId, String productType, FlowParams params, Bundle extras) {
    }

    /**
     * Never asks a billing service in this stub and always answers 3, whatever the constructor was
     * given.
     */
    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
