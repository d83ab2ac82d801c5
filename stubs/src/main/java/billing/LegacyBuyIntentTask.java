// Stand-in for Google Play Billing's older buy-intent request: answers billing unavailable.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class LegacyBuyIntentTask implements Callable<Bundle> {
    public LegacyBuyIntentTask(BillingConnection client, String productId, String productType, int apiVersion) {
    }

    /**
     * Never asks a billing service in this stub and always answers 3.
     */
    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
