// Stand-in for the support library's IResultReceiver proxy: holds the remote binder.
package receiver;

import android.os.IBinder;

public final class ResultReceiverProxy implements ResultReceiverInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
