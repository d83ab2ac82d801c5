// Stand-in for the support library's IResultReceiver binder interface.
package receiver;

import android.os.IInterface;

public interface ResultReceiverInterface extends IInterface {
}
