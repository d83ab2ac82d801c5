// Stand-in for Google Play Billing's purchase screen: an empty activity.
package com.android.billingclient.api;

import android.app.Activity;

/**
 * Empty in this stub; the library's activity launches the purchase screen and reports its result
 * back.
 */
public class ProxyBillingActivity extends Activity {
}
