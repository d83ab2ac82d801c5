// Stand-in for Google Play Billing's client: reports billing unavailable, never a purchase.
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.UriHolder;
import g.a_2;
import g.i_2;

import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;

/** The billing client. No feature is supported and it never connects. */
public final class BillingConnection {
    public final Context context;
    public final UriHolder logger = new UriHolder();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String libraryVersion = "stand-in";
    public boolean productDetailsSupported, subscriptionsSupported, extraParamsSupported,
            multiItemSupported, offerTokensSupported, packageNameSupported,
            pendingPurchasesEnabled, alternativeBillingEnabled;

    /** The purchases listener is never called: the stand-in has no purchases to report. */
    public BillingConnection(Context context, i_2 purchasesListener) {
        this.context = context;
    }

    public boolean isReady() {
        return false;
    }

    /** Starts the connection: answers at once that billing is unavailable (code 3). */
    public void d(BillingStateListener listener) {
        listener.onBillingResult(g());
    }

    /** The connection's state: billing unavailable. */
    public BillingResponse g() {
        return BillingResponses.billingUnavailable;
    }

    /** Acknowledging a purchase: billing unavailable. */
    public void a(B.i_2 params, a_2 listener) {
        listener.b(g());
    }

    /** Drops a failed flow's result: it is never a purchase, so the purchases listener is not told. */
    public void deliverResult(BillingResponse response) {
    }

    /** Runs the task on a shared pool; the timeout and its runnable are not used. */
    public Future submit(Callable task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return ForkJoinPool.commonPool().submit(task);
    }
}
