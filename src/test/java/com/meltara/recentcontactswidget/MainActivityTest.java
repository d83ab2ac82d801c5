/*
 * Tests MainActivity under Robolectric: which areas show for the free version, one button per
 * widget the app owns, detection of the companion app by version, and the buttons' intents. It
 * also covers pin requests, purchase results fed straight into c, and the updatemain broadcast.
 * The helpers bind widgets with preferences, install a fake companion and build billing responses
 * and purchases, so each test arranges the state before building the activity. The static flags on
 * MainWidgetProvider carry the full-version state that the tests check after each purchase.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import billing.BillingResponse;

/** The launcher screen: its areas, buttons, the full-version purchase and the updatemain broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.setUp(folder.newFolder("backup"));
    }

    private static int vis(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * OWN decides whether the activity makes a button for the widget; widgetname is its label.
     */
    private void bindWidget(int id, boolean own, String name) {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, MainWidgetProvider.class));
        app.getSharedPreferences("WIDGETPREFS-" + id, Context.MODE_PRIVATE).edit()
                .putBoolean("OWN", own).putString("widgetname", name).commit();
    }

    /**
     * A fake package record whose versionCode the activity compares against.
     */
    private void installCompanion(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.meltara.smartnotify";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static BillingResponse response(int code) {
        BillingResponse response = BillingResponse.newBuilder();
        response.responseCode = code;
        return response.build();
    }

    private static Purchase purchase(String product, int state) throws Exception {
        // Purchase JSON with productId and purchaseState; the tests show state 1 unlocks and state
        // 4 does not.
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state + ",\"acknowledged\":true}");
    }

    @Test
    public void freeStartShowsPurchaseAndCompanionAreasAndNoWidgets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, vis(main, R.id.fullversionarea));
        assertEquals(View.GONE, vis(main, R.id.fullversiontext));
        assertEquals(View.VISIBLE, vis(main, R.id.smartnotifyarea));
        assertEquals(View.VISIBLE, vis(main, R.id.nowidgetstext));
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.buttonsarea)).getChildCount());
    }

    @Test
    public void oneButtonPerOwnWidgetNamedOrNumbered() {
        bindWidget(3, true, "Family");
        bindWidget(5, true, null);
        // Widget 6 is not owned, so only two buttons appear.
        bindWidget(6, false, "Foreign");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout buttons = main.findViewById(R.id.buttonsarea);
        assertEquals(2, buttons.getChildCount());
        // Button ids are 1000 plus the widget id; the unnamed widget 5 is labelled by its place,
        // "2.".
        assertEquals("Family", ((Button) buttons.findViewById(1003)).getText().toString());
        assertEquals("2.", ((Button) buttons.findViewById(1005)).getText().toString());
        assertEquals(View.GONE, vis(main, R.id.nowidgetstext));
    }

    @Test
    public void companionCountsFromVersion715() {
        // Version 714 counts as missing, and 715 as installed.
        installCompanion(714);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, vis(main, R.id.smartnotifyarea));
        assertTrue(MainWidgetProvider.smartNotifyMissing);
        installCompanion(715);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, vis(main, R.id.smartnotifyarea));
        assertFalse(MainWidgetProvider.smartNotifyMissing);
    }

    @Test
    public void buttonsOpenSettingsStoreAndClose() {
        bindWidget(4, true, "Work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.appsettings).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        // The app settings button opens Preferences for widget id 0, and a widget button passes
        // its own id.
        assertEquals(0, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        main.findViewById(1004).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        main.findViewById(R.id.installsnfirst).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.meltara.smartnotify"), started.getData());
        main.findViewById(R.id.understand).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void addWidgetShownOnlyWhereLauncherPinsAndAsksToPin() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add button is hidden unless the launcher supports pin requests.
        assertEquals(View.GONE, vis(main, R.id.addwidget));
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, vis(main, R.id.addwidget));
        main.findViewById(R.id.addwidget).performClick();
        // Idling lets the pin request complete so the new widget id exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher places the widget and the app opens the new widget's settings.
        int[] ids = manager.getAppWidgetIds(new ComponentName(app, MainWidgetProvider.class));
        assertEquals(1, ids.length);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        assertEquals(ids[0], started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void buyWithoutBillingShowsErrorToast() {
        // With no billing service under Robolectric, the error text carries code 3.
        String error = app.getString(R.string.billingerror, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buyfull).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("BUY", true)).setup().get();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The BUY extra is removed once used, and nothing is unlocked.
        assertFalse(main.getIntent().hasExtra("BUY"));
        assertFalse(MainWidgetProvider.itemClickInitialized);
        assertFalse(MainWidgetProvider.settingsInitialized);
        assertEquals(View.VISIBLE, vis(main, R.id.fullversionarea));
    }

    @Test
    public void fullVersionPurchaseUnlocks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Response code 0 with a full_version purchase in state 1.
        main.c(response(0), Arrays.asList(purchase("full_version", 1)));
        assertTrue(MainWidgetProvider.itemClickInitialized);
        assertTrue(MainWidgetProvider.settingsInitialized);
        boolean updated = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Any WIDGET_UPDATE_-1 broadcast counts as the widget refresh.
            updated |= "WIDGET_UPDATE_-1".equals(sent.getAction());
        }
        assertTrue(updated);
        assertEquals(View.GONE, vis(main, R.id.fullversionarea));
        assertEquals(View.VISIBLE, vis(main, R.id.fullversiontext));
    }

    @Test
    public void pendingOtherOrCancelledPurchaseUnlocksNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.c(response(0), Arrays.asList(purchase("full_version", 4), purchase("other_item", 1)));
        // A state 4 purchase and another product must raise no toast.
        assertNull(ShadowToast.getLatestToast());
        main.c(response(1), Arrays.asList(purchase("full_version", 1)));
        assertEquals(app.getString(R.string.purchasecancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(MainWidgetProvider.itemClickInitialized);
        assertFalse(MainWidgetProvider.settingsInitialized);
        // Neither call may send a widget update.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(View.VISIBLE, vis(main, R.id.fullversionarea));
    }

    @Test
    public void updateMainBroadcastRefreshesFullVersionViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the broadcast, since the receiver reads this flag to pick which views to
        // show.
        MainWidgetProvider.itemClickInitialized = true;
        app.sendBroadcast(new Intent("com.meltara.recentcontactswidget.updatemain"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, vis(main, R.id.fullversionarea));
        assertEquals(View.VISIBLE, vis(main, R.id.fullversiontext));
        // The receiver is the app's own: it is registered for this app's broadcasts alone.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.intentFilter.hasAction("com.meltara.recentcontactswidget.updatemain")
                && w.flags == Context.RECEIVER_NOT_EXPORTED));
    }
}
