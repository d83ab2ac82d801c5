// Stand-in for Google Play Billing's query timeout: reports no products.
package g;

import app.contacts.ui.BillingResultListener;
import billing.BillingConnection;

import java.util.ArrayList;

public final class t implements Runnable {
    public final BillingResultListener listener;

    public t(int type, BillingConnection client, BillingResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.launchBillingFlow(new ArrayList<>());
    }
}
