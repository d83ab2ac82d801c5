/*
 * Main screen of the app. It applies the theme, requests permissions, lists this app's widgets as
 * buttons, and shows or hides the full-version views according to
 * MainWidgetProvider.itemClickInitialized. onCreate registers updateReceiver, which onDestroy
 * unregisters. When started with the BUY extra, onCreate calls connectBilling. That method creates
 * billingClient once, then either starts the connection or, if it is already ready, calls
 * queryProductDetails. Purchase results arrive in c, which sets the provider flags, sends a widget
 * update, refreshes the views and acknowledges unacknowledged purchases through billingClient.a.
 * Acknowledgement results come back to b.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.BillingResultListener;
import app.contacts.ui.ClickHandler;
import app.contacts.ui.CompatUtils;
import app.contacts.ui.MainUpdateReceiver;
import app.contacts.ui.WidgetBroadcastHelper;
import app.contacts.ui.WidgetData;
import app.contacts.ui.WidgetUtils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.O0;

import g.a_2;
import billing.BillingConnection;
import billing.BillingResponse;
import g.i_2;
import g.j_2;
import g.k_2;
import billing.BillingResponses;
import g.s_2;
import g.t;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements i_2, a_2 {

	public MainActivity activity;

	public boolean needsRecreate;
    public MainActivity activityInstance = null;
    
    public final IntentFilter updateFilter = new IntentFilter();
	/**
	 * These four views are wired to clickListener in onCreate; the per-widget buttons built in
	 * onResume share the same listener.
	 */
	public final int[] clickableIds = {R.id.buyfull, R.id.understand, R.id.appsettings, R.id.addwidget};
	public final ClickHandler clickListener = new ClickHandler(this, 4);
	public final MainUpdateReceiver updateReceiver = new MainUpdateReceiver(this);
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 does anything, and it closes the activity; any other code is
		// ignored.
		switch(requestCode) {
		case 1:
			finish();
			break;
		default:
			return;
		}
	}

	// Billing etc.
	public BillingConnection billingClient;
	
	public View mainLayout;
	
	public final void updateFullVersionViews() {
		if (mainLayout != null) {
			View area = mainLayout.findViewById(R.id.fullversionarea);
			if (area != null) {
				// 8 is View.GONE and 0 is View.VISIBLE. The purchase area hides once the flag is
				// set, and fullversiontext shows in exactly the opposite case.
				area.setVisibility((MainWidgetProvider.itemClickInitialized) ? 8 : 0);
			}
		}
		WidgetUtils.setViewVisibility(mainLayout, R.id.fullversiontext, 
				(!MainWidgetProvider.itemClickInitialized) ? 8 : 0);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		activityInstance = this;
		// The theme is set before setContentView so that the inflated layout uses it.
		setTheme(WidgetUtils.isDarkTheme(activity) ? R.style.MyThemeDark : R.style.MyThemeLight);
		MainWidgetProvider.settingsInitialized = false;
		new WidgetData(activity, 0, false);
		
		String[] perms = Preferences.REQUIRED_PERMISSIONS;
		if (Build.VERSION.SDK_INT >= 23) {
			// Only the first two entries of REQUIRED_PERMISSIONS are checked. If either is
			// missing, the whole array is requested once, so the array must hold at least two
			// entries.
			for (int in = 0; in < 2; ++in) {
				if (checkSelfPermission(perms[in]) != PackageManager.PERMISSION_GRANTED) {
					CompatUtils.requestActivityPermissions(this, Preferences.REQUIRED_PERMISSIONS);
					break;
				}
			}
		}
		
		setContentView(R.layout.activity_main);
		
		mainLayout = findViewById(R.id.mainlayout);
		Window wnd = getWindow();
		if (wnd != null) {
			wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		WidgetUtils.setOnClickListeners(mainLayout, clickableIds, clickListener);
		updateFullVersionViews();
		updateFilter.addAction("com.meltara.recentcontactswidget.updatemain");
		// On API 33 and above the receiver is registered through WidgetBroadcastHelper, and on
		// older versions directly. Either way onDestroy must unregister it.
		if (Build.VERSION.SDK_INT >= 33) {
			WidgetBroadcastHelper.registerMainReceiver(activity, updateReceiver, updateFilter);
		} else {
			activity.registerReceiver(updateReceiver, updateFilter);
		}
		if (getIntent().getBooleanExtra("BUY", false)) {
			// Clear the flag so the purchase flow is not started again.
			Intent intent = getIntent();
			intent.removeExtra("BUY");
			setIntent(intent);
			connectBilling(activity);
		}
	}
	
	@Override
	public final void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	
	public final void connectBilling(MainActivity sctx) {
		// The connection is created once and reused, so later calls only start the connection or
		// query the products.
		if (billingClient == null) {
		    if (sctx == null) {
		    	throw new IllegalArgumentException("Please provide a valid Context.");
		    }
			billingClient = new BillingConnection(sctx, this);
		}
		// If the client is not ready, a connection is started with a BillingResultListener. If it
		// is ready, products are queried straight away.
		if (!billingClient.isReady()) {
			try {
				billingClient.d(new BillingResultListener(this));
			} catch (Exception e) {
                String msg = e.getMessage();
				// The error text is the billingerror string formatted with 255, followed by the
				// exception message on a new line when there is one.
				Toast.makeText(activity, String.format(WidgetUtils.getStringSafe(activity, R.string.billingerror), 255) + (msg == null ? "" : "\n" + msg), Toast.LENGTH_LONG).show();
			}
		}else{
			queryProductDetails();
		}
	}
	
	/**
	* Query Google Play Billing for the in-app product details.
	*/
	public final void queryProductDetails() {
		// Queries for in-app items on Google Play.
    	k_2 productDetails = new k_2();
    	List<k_2> productList = new ArrayList<k_2>();
    	productList.add(productDetails);
    	j_2 productParamsBuilder = new j_2();
    	List<k_2> productsI = productList;
    // The list always holds one k_2 here, and every entry adds "inapp", so the set size is 1 and
    // neither check throws.
    if (productsI.isEmpty()) {
        throw new IllegalArgumentException("Product list cannot be empty.");
    }
    java.util.HashSet<String> productTypeSet = new java.util.HashSet<String>();
    for (k_2 product : productsI) {
        productTypeSet.add("inapp");
    }
    if (productTypeSet.size() > 1) {
        throw new IllegalArgumentException("All products should be of the same product type.");
    }
    productParamsBuilder.a = O0.k(productsI);
    j_2 params = new j_2();
	params.a = productParamsBuilder.a;
	BillingResultListener listener = new BillingResultListener(this);
	// Report an empty result when the client is not connected.
	if (!billingClient.isReady()) {
		// Every early return hands the listener an empty list through launchBillingFlow, so it
		// always receives a result, after the reason is logged.
		billingClient.logger.log(android.support.v4.media.session.a_2.k(2, 7, BillingResponses.notReady));
		listener.launchBillingFlow(new ArrayList<>());
		return;
	}
	// Report an empty result when the feature is not supported.
	if (!billingClient.productDetailsSupported) {
		com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
				"Querying product details is not supported.");
		billingClient.logger.log(android.support.v4.media.session.a_2.k(20, 7, BillingResponses.productDetailsUnsupported));
		listener.launchBillingFlow(new ArrayList<>());
		return;
	}
	// Run the query asynchronously with a 30 second timeout.
	if (billingClient.submit(new s_2(billingClient, params, listener, 0), 30000L, new t(0, billingClient, listener), billingClient.handler) == null) {
		// A null result from submit counts as a failure: the BillingResponse from g() is logged
		// and the listener gets an empty list.
		BillingResponse connectionResult = billingClient.g();
		billingClient.logger.log(android.support.v4.media.session.a_2.k(25, 7, connectionResult));
		listener.launchBillingFlow(new ArrayList<>());
	}
	}

	@Override
	public final void c(BillingResponse billingResult, List purchases){
    		// Code 0 with a non-null list processes the purchases, and code 1 shows the cancel
    		// toast; every other code is ignored.
    		if (billingResult.responseCode == 0 && purchases != null) {
    	        for (Purchase purchase: (List<Purchase>) purchases){
		            // purchaseState comes from the purchase JSON in c and defaults to 1 when
		            // missing, so only an explicit 4 is skipped.
		            if (purchase.c.optInt("purchaseState", 1) != 4/*Purchase.PurchaseState.PENDING*/) {
		                if (purchase.a().contains("full_version")) {
		                	// Full version purchased
		                	MainWidgetProvider.settingsInitialized = true;
		                	MainWidgetProvider.itemClickInitialized = true;
		                	WidgetUtils.sendWidgetUpdate(activity, -1, false);
		                	updateFullVersionViews();
		                    // acknowledged defaults to true, so an acknowledgement is sent only
		                    // when the field is present and false. The token falls back from
		                    // "token" to "purchaseToken".
		                    if (!purchase.c.optBoolean("acknowledged", true)) {
			                     String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
			                     if (token == null) {
			                    	 throw new IllegalArgumentException("Purchase token must be set");
			                     }
			                     B.i_2 acknowledgeParams = new B.i_2();
			                     acknowledgeParams.a = token;
			                    // Passing this as the listener sends the acknowledgement result to
			                    // b.
			                    billingClient.a(acknowledgeParams, this);
		                     }
		                }
		            }
    	        }
    		}else if (billingResult.responseCode == 1) {
    			//User canceled
    			Toast.makeText(activity, R.string.purchasecancelled, Toast.LENGTH_LONG).show();
    		}
	}

	@Override
	public final void b(BillingResponse billingResult) {
		// The acknowledgement result is not used.
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// The flag is cleared after recreate and the method returns, because the recreated
		// activity runs onResume again and refreshes everything.
		if (needsRecreate) {
			recreate();
			needsRecreate = false;
			return;
		}
		// The add-widget button shows only on API 26 and above when the launcher supports pinning
		// widgets.
		WidgetUtils.setViewVisibility(mainLayout, R.id.addwidget,
				(Build.VERSION.SDK_INT < 26 || !(((AppWidgetManager) CompatUtils.getAppWidgetManager(activity)).isRequestPinAppWidgetSupported())) 
				? View.GONE : View.VISIBLE);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		if (appWidgetManager != null) {
			LinearLayout linLayout = findViewById(R.id.buttonsarea);
			if (linLayout != null) {
				// The buttons are rebuilt on every resume, so clearing first keeps them from
				// piling up.
				linLayout.removeAllViews();
			    ComponentName cmpName = new ComponentName(getApplication(), MainWidgetProvider.class);
			    int[] ids = appWidgetManager.getAppWidgetIds(cmpName);
			    if (ids != null && ids.length > 0) {
					int widgetCount = 1;
				    int widgetSpace = WidgetUtils.dpToPx(activity, 8f);
				    for (int id: ids) {
			    		// Each widget has its own preference file named "WIDGETPREFS-" plus its
			    		// id, and only widgets whose OWN value is true get a button.
			    		SharedPreferences myPrefs = getSharedPreferences("WIDGETPREFS-"+Integer.toString(id), Context.MODE_PRIVATE);
				    	if (myPrefs != null) {
				    		if (myPrefs.getBoolean("OWN", false)) {
	        		    		String str = myPrefs.getString("widgetname", null);
	            		    	if (str == null) {
	            		    		// A widget with no name is labelled by its position among the
	            		    		// listed ones, for example "1." and "2.".
	            		    		str = Long.toString(widgetCount)+".";
	            		    	}
	                		    Button button = new Button(this);
	                		    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                		    parms.setMargins(0,  widgetSpace, 0, widgetSpace);
	                		    button.setLayoutParams(parms);
	                		    // The view id is 1000 plus the widget id, and the tag is 0, so the
	                		    // shared click listener can tell these buttons apart from the
	                		    // fixed ids.
	                		    button.setId(1000+id);
	                		    button.setText(str);
	                		    button.setGravity(Gravity.CENTER);
	                		    button.setAllCaps(false);
	                		    button.setEllipsize(TextUtils.TruncateAt.END);
	                		    button.setOnClickListener(clickListener);
	                		    button.setTag(0);
	                		    linLayout.addView(button);
	                		    widgetCount++;
					    	}
				    	}
				    }
				    // widgetCount starts at 1, so a value above 1 means at least one button was
				    // added. Otherwise the no-widgets text shows even when widget ids exist.
				    WidgetUtils.setViewVisibility(mainLayout, R.id.nowidgetstext, (widgetCount > 1) ? View.GONE : View.VISIBLE);
			    }else{
					WidgetUtils.setViewVisibility(mainLayout, R.id.nowidgetstext, View.VISIBLE);
			    }
			}
		}
		// The companion-app area hides when checkCompanionAppVersion returns true.
		findViewById(R.id.smartnotifyarea).setVisibility(WidgetUtils.checkCompanionAppVersion(activity) ? View.GONE : View.VISIBLE);
		findViewById(R.id.installsnfirst).setOnClickListener(clickListener);
		updateFullVersionViews();
	}

	/**
	 * Permission results are ignored; the permissions are requested again on the next onCreate if
	 * still missing.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	
}
