// Stand-in for the support library's ResultReceiver: holds its callback.
package receiver;

public final class ParcelableResultReceiver {
    public ResultReceiverInterface callback;
}
