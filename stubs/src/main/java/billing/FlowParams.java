// Stand-in for Google Play Billing's purchase flow parameters.
package billing;

import com.google.android.gms.internal.play_billing.O0;

import java.util.ArrayList;

public final class FlowParams {
    public boolean hasPackageName;
    public ResultListener updateParams;
    public ArrayList skuDetailsList;
    public O0 productParamsList;
}
