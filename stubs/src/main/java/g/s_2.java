// Stand-in for Google Play Billing's product details query: the stand-in finds no products.
package g;

import app.contacts.ui.BillingResultListener;
import billing.BillingConnection;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class s_2 implements Callable<Object> {
    public final BillingResultListener listener;

    public s_2(BillingConnection client, j_2 params, BillingResultListener listener, int type) {
        this.listener = listener;
    }

    /** Reports an empty product list. */
    @Override
    public Object call() {
        listener.launchBillingFlow(new ArrayList<>());
        return null;
    }
}
