/*
 * Reacts to billing connection results for the main screen and starts a purchase flow for one
 * product. A connection with response code 0 makes the activity query product details; any other
 * code shows a toast with that code. launchBillingFlow takes the first product of a list and
 * builds product params from its one-time offer token, then validates them. It then checks that
 * the activity's billing client is ready and supports each needed feature, and it delivers a
 * failure response and returns at the first check that fails. When every check passes, it submits
 * a buy-intent task, waits up to 5 seconds for its bundle and, on success, starts a proxy activity
 * with the returned pending intent.
 */
package app.contacts.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import billing.BillingConnection;
import billing.BillingResponse;
import billing.BillingResponses;
import billing.BillingStateListener;
import billing.BuyIntentTask;
import billing.FlowParams;
import billing.LegacyBuyIntentTask;
import billing.ProductInfo;
import billing.ProductParams;
import collect.ImmutableSeq;
import collect.SingletonSeq;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.O0;
import com.meltara.recentcontactswidget.MainActivity;
import com.meltara.recentcontactswidget.R;
import common.UriHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingResultListener implements BillingStateListener {
    /**
     * Provides the product query, the billing client, the host activity and the toast context used
     * below.
     */
    public final MainActivity activity;

    public BillingResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // BillingStateListener
    public void onBillingResult(BillingResponse result) {
        // Only code 0 leads on to the product query; every other code is shown to the user.
        if (result.responseCode == 0) {
            this.activity.queryProductDetails();
        } else {
            MainActivity context = this.activity.activity;
            // The error string is a format pattern filled with the numeric response code; duration
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, String.format(WidgetUtils.getStringSafe(context, R.string.billingerror), Integer.valueOf(result.responseCode)), 1).show();
        }
    }

    @Override // BillingStateListener
    public void onServiceDisconnected() {
    }

    /**
     * Does nothing for an empty list, and buys only element 0 even when the list holds more
     * products. Argument checks throw NullPointerException or IllegalArgumentException. Client and
     * transport failures are reported through client.deliverResult instead.
     */
    public void launchBillingFlow(ArrayList arrayList) {
        if (arrayList.size() > 0) {
            UriHolder builder = new UriHolder();
            ProductInfo product = (ProductInfo) arrayList.get(0);
            builder.first = product;
            // Only a product with a one-time offer gets an offer token. Otherwise builder.second
            // stays null and the offer-token check below throws NullPointerException.
            if (product.getOneTimeOffer() != null) {
                product.getOneTimeOffer().getClass();
                builder.second = product.getOneTimeOffer().offerToken;
            }
            if ((ProductInfo) builder.first == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if ((String) builder.second == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            ProductParams params = new ProductParams(builder);
            int capacity = ImmutableSeq.initialCapacity;
            // The list is built from this one element, so the type and package-name loops below
            // only compare the first params with itself.
            SingletonSeq singleton = new SingletonSeq(params);
            ArrayList paramsList = new ArrayList<>(singleton);
            boolean isEmpty = paramsList.isEmpty();
            if (isEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductParams firstParams = (ProductParams) paramsList.get(0);
            // Every params after the first must share the first one's product type, unless its
            // type is play_pass_subs.
            for (int i = 0; i < paramsList.size(); i++) {
                ProductParams current = (ProductParams) paramsList.get(i);
                if (current == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    ProductInfo currentProduct = current.product;
                    if (!currentProduct.productType.equals(firstParams.product.productType) && !currentProduct.productType.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            String optString = firstParams.product.json.optString("packageName");
            // Each product's JSON packageName must equal the first one's unless either type is
            // play_pass_subs; optString turns a missing packageName into an empty string.
            for (ProductParams current : (ArrayList<ProductParams>) paramsList) {
                if (!firstParams.product.productType.equals("play_pass_subs") && !current.product.productType.equals("play_pass_subs")
                        && !optString.equals(current.product.json.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            FlowParams flowParams = new FlowParams();
            // A non-empty packageName in the first product's JSON marks the flow as needing extra
            // buy-intent params, which is checked against the client further down.
            flowParams.hasPackageName = !isEmpty && !((ProductParams) paramsList.get(0)).product.json.optString("packageName").isEmpty();
            int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean noExternalId = TextUtils.isEmpty(null);
            if (hasOldPurchase != 0 && !noExternalId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            flowParams.updateParams = new BackgroundJobFactory(1);
            flowParams.skuDetailsList = new ArrayList<>();
            flowParams.productParamsList = O0.k(paramsList);
            MainActivity mainActivity = this.activity;
            BillingConnection client = mainActivity.billingClient;
            Activity hostActivity = mainActivity.activityInstance;
            // When the client is not ready, the notReady response goes to client.logger and
            // client.deliverResult, and no flow starts.
            if (!client.isReady()) {
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.notReady;
                logger.log(android.support.v4.media.session.a_2.k(2, 2, response));
                client.deliverResult(response);
                return;
            }
            // The copy comes from the list that was just created empty in flowParams, so the
            // bundle below is filled from productParamsList.
            ArrayList skuDetailsList = new ArrayList<>();
            skuDetailsList.addAll(flowParams.skuDetailsList);
            O0 productParamsList = flowParams.productParamsList;
            Iterator iterator = skuDetailsList.iterator();
            if ((iterator.hasNext() ? iterator.next() : null) != null) {
                throw new ClassCastException();
            }
            Iterator paramsIterator = productParamsList.iterator();
            // The first product params supply the productId and productType handed to the
            // buy-intent task.
            ProductParams mainParams = (ProductParams) (paramsIterator.hasNext() ? paramsIterator.next() : null);
            ProductInfo mainProduct = mainParams.product;
            String productId = mainProduct.productId;
            String productType = mainProduct.productType;
            // Each capability check below passes a numbered event and its response to
            // client.logger, delivers the response through client.deliverResult and returns before
            // any buy intent is requested. This one: subscription products need
            // subscriptionsSupported.
            if (productType.equals("subs") && !client.subscriptionsSupported) {
                com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                        "Current client doesn't support subscriptions.");
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.subscriptionsUnsupported;
                logger.log(android.support.v4.media.session.a_2.k(9, 2, response));
                client.deliverResult(response);
                return;
            }
            flowParams.updateParams.getClass();
            // A package name in the product JSON needs a client that accepts extra buy-intent
            // params.
            if (flowParams.hasPackageName && !client.extraParamsSupported) {
                com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                        "Current client doesn't support extra params for buy intent.");
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.extraParamsUnsupported;
                logger.log(android.support.v4.media.session.a_2.k(18, 2, response));
                client.deliverResult(response);
                return;
            }
            // More than one SKU needs multi-item support on the client.
            if (skuDetailsList.size() > 1 && !client.multiItemSupported) {
                com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                        "Current client doesn't support multi-item purchases.");
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.multiItemUnsupported;
                logger.log(android.support.v4.media.session.a_2.k(19, 2, response));
                client.deliverResult(response);
                return;
            }
            // A purchase made through product params needs ProductDetails support on the client.
            if (!productParamsList.isEmpty() && !client.productDetailsSupported) {
                com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                        "Current client doesn't support purchases with ProductDetails.");
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.productDetailsUnsupported;
                logger.log(android.support.v4.media.session.a_2.k(20, 2, response));
                client.deliverResult(response);
                return;
            }
            Handler handler = client.handler;
            Activity launchActivity;
            Future future;
            // With extra-params support, the request carries an option bundle and goes through
            // BuyIntentTask. Otherwise the legacy task is sent with only the product id and type.
            if (client.extraParamsSupported) {
                boolean pendingPurchases = client.pendingPurchasesEnabled;
                boolean alternativeBilling = client.alternativeBillingEnabled;
                Bundle bundle = new Bundle();
                // Every extra-params request carries the library version string.
                bundle.putString("playBillingLibraryVersion", client.libraryVersion);
                flowParams.updateParams.getClass();
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("obfuscatedProfileId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                }
                flowParams.updateParams.getClass();
                if (!TextUtils.isEmpty(null)) {
                    flowParams.updateParams.getClass();
                    bundle.putString("oldSkuPurchaseToken", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("oldSkuPurchaseId", null);
                }
                flowParams.updateParams.getClass();
                if (!TextUtils.isEmpty(null)) {
                    flowParams.updateParams.getClass();
                    bundle.putString("originalExternalTransactionId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("paymentsPurchaseParams", null);
                }
                // Client-wide flags are written only when they are set on the client.
                if (pendingPurchases) {
                    bundle.putBoolean("enablePendingPurchases", true);
                }
                if (alternativeBilling) {
                    bundle.putBoolean("enableAlternativeBilling", true);
                }
                if (!skuDetailsList.isEmpty()) {
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    Iterator skuIterator = skuDetailsList.iterator();
                    if (skuIterator.hasNext()) {
                        skuIterator.next().getClass();
                        throw new ClassCastException();
                    }
                    if (!skuDetailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    if (skuDetailsList.size() > 1) {
                        ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                        if (1 < skuDetailsList.size()) {
                            skuDetailsList.get(1).getClass();
                            throw new ClassCastException();
                        }
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                } else {
                    // Builds the bundle from the product params. Every offer token is listed in
                    // order. Details tokens and serialized doc ids are added only when non-empty.
                    // Products after the first go to additionalSkus together with their types. The
                    // capacity is size minus 1, so one product gives capacity 0 and no additional
                    // entries.
                    ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    ArrayList<String> offerTokens = new ArrayList<>();
                    ArrayList<String> serializedDocIds = new ArrayList<>();
                    for (int index = 0; index < productParamsList.size(); index++) {
                        ProductParams current = (ProductParams) productParamsList.get(index);
                        ProductInfo currentProduct = current.product;
                        if (!currentProduct.detailsToken.isEmpty()) {
                            skuDetailsTokens.add(currentProduct.detailsToken);
                        }
                        offerTokens.add(current.offerToken);
                        String docId = currentProduct.serializedDocId;
                        if (!TextUtils.isEmpty(docId)) {
                            serializedDocIds.add(docId);
                        }
                        // Index 0 is the main product, handed separately to the task, so only
                        // later products count as additional.
                        if (index > 0) {
                            additionalSkus.add(((ProductParams) productParamsList.get(index)).product.productId);
                            additionalSkuTypes.add(((ProductParams) productParamsList.get(index)).product.productType);
                        }
                    }
                    // This branch always puts the list, even when it holds a single token, so the
                    // offer-token capability check below applies to it.
                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                    if (!skuDetailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    if (!serializedDocIds.isEmpty()) {
                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                    }
                    if (!additionalSkus.isEmpty()) {
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                }
                // A request that carries offer tokens needs offerTokensSupported; without it the
                // flow stops with the offerTokensUnsupported response.
                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerTokensSupported) {
                    UriHolder logger = client.logger;
                    BillingResponse response = BillingResponses.offerTokensUnsupported;
                    logger.log(android.support.v4.media.session.a_2.k(21, 2, response));
                    client.deliverResult(response);
                    return;
                }
                ProductInfo firstProduct = mainParams.product;
                int hasSkuPackage;
                // hasSkuPackage records whether skuPackageName was sent, and it feeds the API
                // version choice below.
                if (!TextUtils.isEmpty(firstProduct.json.optString("packageName"))) {
                    bundle.putString("skuPackageName", firstProduct.json.optString("packageName"));
                    hasSkuPackage = 1;
                } else {
                    hasSkuPackage = 0;
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountName", null);
                }
                // A PROXY_PACKAGE extra on the host activity's launching intent is forwarded with
                // that package's version name. If the package is not installed, the text package
                // not found is sent instead.
                Intent intent = hostActivity.getIntent();
                if (intent == null) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Activity's intent is null.");
                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                    bundle.putString("proxyPackage", proxyPackage);
                    try {
                        bundle.putString("proxyPackageVersion",
                                client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        bundle.putString("proxyPackageVersion", "package not found");
                    }
                }
                // Billing API version requested for the buy intent
                int apiVersion = client.productDetailsSupported && !productParamsList.isEmpty() ? 17 : client.packageNameSupported && hasSkuPackage != 0 ? 15 : client.pendingPurchasesEnabled ? 9 : 6;
                // The version cascade above gives 17 when product details are supported and params
                // exist, else 15 with package-name support and a sent skuPackageName, else 9 with
                // pending purchases, else 6. The earlier check returns when params exist without
                // product-details support, so a non-empty params list here always yields 17.
                BuyIntentTask task = new BuyIntentTask(client, apiVersion, productId, productType, flowParams, bundle);
                launchActivity = hostActivity;
                // The task is submitted with a 5000 ms limit and the client's handler, and the
                // returned Future is read below.
                future = client.submit(task, 5000L, null, handler);
            } else {
                launchActivity = hostActivity;
                // The legacy task gets the product id and type but no option bundle.
                future = client.submit(new LegacyBuyIntentTask(client, productId, productType, 2), 5000L, null, handler);
            }
            try {
                // Blocks the calling thread for up to 5000 ms while waiting for the buy-intent
                // bundle. A timeout or cancellation reports timedOut; any other exception reports
                // notReady.
                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = com.google.android.gms.internal.play_billing.p_2.a(bundle, "BillingClient");
                String debugMessage = com.google.android.gms.internal.play_billing.p_2.c(bundle, "BillingClient");
                // A non-zero code is copied with its debug message into a new response, which is
                // logged and delivered, and no activity starts.
                if (responseCode != 0) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                            "Unable to buy item, Error response code: " + responseCode);
                    BillingResponse responseBuilder = BillingResponse.newBuilder();
                    responseBuilder.responseCode = responseCode;
                    responseBuilder.debugMessage = debugMessage;
                    BillingResponse response = responseBuilder.build();
                    client.logger.log(android.support.v4.media.session.a_2.k(3, 2, response));
                    client.deliverResult(response);
                    return;
                }
                // On code 0, the bundle's BUY_INTENT pending intent is passed to
                // ProxyBillingActivity, which is started from the host activity.
                Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
                intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                launchActivity.startActivity(intent);
            } catch (TimeoutException | CancellationException e) {
                com.google.android.gms.internal.play_billing.p_2.f("BillingClient",
                        "Time out while launching billing flow. Try to reconnect", e);
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.timedOut;
                logger.log(android.support.v4.media.session.a_2.k(4, 2, response));
                client.deliverResult(response);
                return;
            } catch (Exception e) {
                com.google.android.gms.internal.play_billing.p_2.f("BillingClient",
                        "Exception while launching billing flow. Try to reconnect", e);
                UriHolder logger = client.logger;
                BillingResponse response = BillingResponses.notReady;
                logger.log(android.support.v4.media.session.a_2.k(5, 2, response));
                client.deliverResult(response);
                return;
            }
            BillingResponse result = BillingResponses.ok;
        }
    }
}
