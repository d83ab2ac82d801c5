// Stand-in for the support library's IResultReceiver.Stub: its transaction code.
package receiver;

import android.os.IBinder;

public final class ResultReceiverStub {
    public static final int transactionCode = IBinder.FIRST_CALL_TRANSACTION;
}
