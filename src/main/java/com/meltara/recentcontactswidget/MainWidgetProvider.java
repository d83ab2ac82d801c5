/*
 * Builds and refreshes a home-screen grid widget of contacts and handles the broadcasts its
 * buttons and items send back. updateWidget reads the widget's own preferences file. It then takes
 * either a stored number list or broadcasts a request to the companion app, and assembles
 * RemoteViews with a remote grid adapter, a background, the empty-view text and three click
 * PendingIntents. onUpdate and the WIDGET_UPDATE and SENDRECENTCONTACTS broadcasts all end in
 * updateWidget. Item clicks come back to onReceive, which opens mail, a contact data row, the
 * companion dialog or QuickContact. Four static flags hold process-wide state read by every widget
 * instance.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.GridTintHelper;
import app.contacts.ui.WidgetUtils;
import app.contacts.ui.WidgetData;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;

public class MainWidgetProvider extends AppWidgetProvider {
	/**
	 * Static, so each value is shared by all widget instances in the process; this class only
	 * reads these flags and never assigns them.
	 */
	public static boolean smartNotifyMissing;
	public static boolean settingsInitialized;
	public static boolean settingsChecked;
	public static boolean itemClickInitialized;

	/**
	 * A null contacts argument means nothing was supplied yet: a static list is read from
	 * preferences, while a dynamic list sends a request and builds the grid without a CONTACTS
	 * extra until the reply arrives. The update flag is passed to the grid service unchanged as
	 * UPDATE.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String contacts,
			String colors, String contactColors, boolean update) {
		//
		// initialize settings
		//
		if (!settingsInitialized && !settingsChecked) {
			// The new object is discarded, so it is built only for its side effects, and only
			// while neither flag is set.
			new WidgetData(context, appWidgetId, false);
		}
		// One preferences file per widget id, so widgets keep separate settings; onDeleted clears
		// this same file.
		SharedPreferences prefs = context.getSharedPreferences("WIDGETPREFS-" + appWidgetId, Context.MODE_PRIVATE);
		// The list type is stored as a string; the default "1" selects the static list read just
		// below.
		long listType = WidgetUtils.parsePreferenceNumber(prefs, "listtype", "1");

		//
		// populate contact list
		//
		if (contacts == null) {
			// static list
			if (listType == 1) {
				contacts = prefs.getString("numbers", "");
			} else {
				// ask SmartNotify for the recent contacts
				Intent sendIntent = new Intent("SMARTNOTIFY.GETRECENTCONTACTS");
				// An explicit component limits the request to that one receiver. WIDGETID lets the
				// SENDRECENTCONTACTS reply name the widget it belongs to.
				sendIntent.setComponent(new ComponentName("com.meltara.smartnotify",
						"com.meltara.smartnotify.SNBroadcastReceiver"));

				sendIntent.putExtra("WIDGETID", appWidgetId);
				int numdays = 7;
				if (prefs != null)
					numdays = prefs.getInt("days", 7);
				sendIntent.putExtra("DAYS", numdays);
				context.sendBroadcast(sendIntent);
			}
		}

		//
		// create Intent for GridView
		//
		Intent intent = new Intent(context, GridWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		if (contacts != null)
			intent.putExtra("CONTACTS", contacts);
		if (colors != null)
			intent.putExtra("COLORS", colors);
		if (contactColors != null)
			intent.putExtra("CONTACTCOLORS", contactColors);
		intent.putExtra("UPDATE", update);
		// Intent.filterEquals ignores extras, so the full intent is copied into the data URI. This
		// keeps two widgets with different ids from being treated as the same adapter intent.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		//
		// create remote views
		//
		int contentSize = prefs.getInt("contactsize", 3) - 1;
		RemoteViews rv = new RemoteViews(context.getPackageName(), WidgetData.contactSizeLayouts[contentSize]);
		rv.setRemoteAdapter(R.id.gridView1, intent);
		rv.setEmptyView(R.id.gridView1, R.id.empty_view);

		//
		// default background color
		//
		boolean preferenceOwnBackground = prefs.getBoolean("ownbackgroundcolor", false);
		// Without the own-colour option the value is 0, which equals Color.TRANSPARENT and so
		// counts as no colour below.
		int preferenceBackgroundColor = preferenceOwnBackground ? prefs.getInt("backgroundcolor", 0x40000000) : 0;

		//
		// choose selector drawable
		//
		int preferenceBackgroundType = (int) WidgetUtils.parsePreferenceNumber(prefs, "backgroundtype", "0");
		// Type 0, or any value outside 1 to 4, keeps the transparent selector, which the next
		// block treats as "no drawable chosen".
		int selector = android.R.color.transparent;
		switch (preferenceBackgroundType) {
		case 1:
			selector = R.drawable.smartselect_button_dark;
			break;
		case 2:
			selector = R.drawable.smartselect_button_light;
			break;
		case 3:
			selector = R.drawable.smartselect_button_dark2;
			break;
		case 4:
			selector = R.drawable.smartselect_button_light2;
			break;
		}

		//
		// set background
		//
		int drawableRes = selector;
		int colorHex = preferenceBackgroundColor;
		// Example: type 0 with colour 0x40000000 sets that colour as the background and resets
		// colorHex to transparent, so on API 31+ the grid is tinted with null. Type 1 with the
		// same colour keeps the dark drawable; on API 31+ it is tinted 0x40000000, and below 31
		// setBackgroundColor replaces the drawable.
		rv.setInt(R.id.gridView1, "setBackgroundResource", drawableRes);
		// fallback to color if no drawable background was selected
		if (drawableRes == android.R.color.transparent) {
			rv.setInt(R.id.gridView1, "setBackgroundColor", colorHex);
			colorHex = Color.TRANSPARENT;
		}
		// tint the grid on API 31+, otherwise set the background color
		boolean hasBackgroundColor = colorHex != Color.TRANSPARENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			ColorStateList tintList = colorHex != Color.TRANSPARENT ? ColorStateList.valueOf(colorHex) : null;
			GridTintHelper.tintGridView(rv, tintList);
		} else if (hasBackgroundColor) {
			rv.setInt(R.id.gridView1, "setBackgroundColor", colorHex);
		}

		//
		// set SmartNotify install prompt
		//
		int resource_id = R.string.app_name;
		// The install prompt text is shown only for dynamic lists, since a static list needs
		// nothing from the companion app.
		if (smartNotifyMissing && (listType != 1)) {
			resource_id = R.string.installsnfirstdesc;
		}

		rv.setTextViewText(R.id.empty_view_text, context.getResources().getString(resource_id));

		//
		// intent for item click
		//
		Intent clickIntent = new Intent(context, MainWidgetProvider.class);
		clickIntent.setAction("RECENTCONTACTSWIDGET.ITEMCLICK");
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The template must be mutable so each grid item's fill-in intent can merge in its extras
		// (POSITION, ID, NUMBER and so on). FLAG_UPDATE_CURRENT replaces the extras of an existing
		// matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
				PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setPendingIntentTemplate(R.id.gridView1, pendingIntent);

		//
		// PendingIntent for "Install SmartNotify" prompt
		//
		if (smartNotifyMissing) {
			clickIntent = new Intent(context, MainWidgetProvider.class);
			// The request code is always 0, so the widget id is appended to the action to keep
			// each widget's PendingIntent distinct; onReceive matches it with startsWith.
			clickIntent.setAction("RECENTCONTACTSWIDGET.SNNOTINSTALLED" + appWidgetId);
			pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
					PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
		}

		//
		// settings button
		//
		rv.setViewVisibility(R.id.settings, View.VISIBLE);
		// With disablesettings on, only the icon is swapped for an invisible one; the view stays
		// visible and still carries its click intent.
		boolean usePopup = prefs.getBoolean("disablesettings", false);
		rv.setImageViewResource(R.id.settings,
				usePopup ? R.drawable.invisiblesettings : R.drawable.settings);

		Intent settingsIntent = new Intent(context, MainWidgetProvider.class);
		settingsIntent.setAction("RECENTCONTACTSWIDGET.SHOWPREFS" + appWidgetId);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getBroadcast(context, 0, settingsIntent,
				PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.settings, pendingIntent);

		//
		// update widget
		//
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	@Override
	public final void onEnabled(Context context) {
		WidgetUtils.checkCompanionAppVersion(context);
		super.onEnabled(context);
	}

	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			SharedPreferences prefs = context.getSharedPreferences("WIDGETPREFS-" + appWidgetId, Context.MODE_PRIVATE);
			// commit writes synchronously before the next id is handled, leaving an empty file for
			// each removed widget.
			prefs.edit().clear().commit();
		}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUtils.checkCompanionAppVersion(context);
		if (appWidgetIds == null) {
			return;
		}
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId, null, null, null, false);
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		/** clicked "Install SmartNotify" prompt */
		if (intentAction.startsWith("RECENTCONTACTSWIDGET.SNNOTINSTALLED")) {
			WidgetUtils.openUrl(context, "market://details?id=com.meltara.smartnotify", true);
		}

		/** clicked Settings button */
		if (intentAction.startsWith("RECENTCONTACTSWIDGET.SHOWPREFS")) {
			// -1 marks a missing id, and nothing is opened then.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1) {
				WidgetUtils.openPreferences(context, appWidgetId);
			}
		}

		/** update specific widgets */
		if (intentAction.startsWith("WIDGET_UPDATE")) {
			int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (appWidgetIds == null) {
				appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
			}
			// A WIDGETID extra takes precedence: only that widget is rebuilt, and the id array is
			// used only when it is absent.
			int appWidgetId = intent.getIntExtra("WIDGETID", -1);
			// single widget
			if (appWidgetId != -1) {
				updateWidget(context, appWidgetManager, appWidgetId, null, null, null, true);
			}
			// all instances of this widget
			else if (appWidgetIds != null) {
				for (int ix : appWidgetIds) {
					updateWidget(context, appWidgetManager, ix, null, null, null, true);
				}
			}
		}

		/** contacts received from SmartNotify */
		if (intentAction.equals("SMARTNOTIFY.SENDRECENTCONTACTS")) {
			int appWidgetId = intent.getIntExtra("WIDGETID", -1);
			String sketchContacts = intent.getStringExtra("CONTACTS");
			String sketchColors = intent.getStringExtra("COLORS");
			String sketchContactColors = intent.getStringExtra("CONTACTCOLORS");
			SharedPreferences prefs = context.getSharedPreferences("WIDGETPREFS-" + appWidgetId, Context.MODE_PRIVATE);
			String c = prefs.getString("contacts", null);
			String cc = prefs.getString("colors", null);
			String ccc = prefs.getString("contactcolors", null);
			// A refresh is signalled when any of the three strings differs from its stored value,
			// or when either side is null. For example, a first reply with nothing stored under
			// "contacts" always notifies.
			if (((c == null || sketchContacts == null) || !c.equals(sketchContacts))
					|| ((cc == null || sketchColors == null) || !cc.equals(sketchColors))
					|| ((ccc == null || sketchContactColors == null) || !ccc.equals(sketchContactColors))) {
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView1);
			}
			// The received strings are passed in, so updateWidget skips its request branch when
			// they are non-null instead of asking the companion app again.
			updateWidget(context, appWidgetManager, appWidgetId, intent.getStringExtra("CONTACTS"),
					intent.getStringExtra("COLORS"), intent.getStringExtra("CONTACTCOLORS"), true);
		}

		/**
		 * item clicked
		 * 1. initialize settings if needed
		 * 2. no position: forward to the market or open the settings
		 * 3. item with an id: open an e-mail or the data row in its package
		 * 4. otherwise invoke SmartNotify
		 * 5. if SmartNotify is missing, invoke QuickContact
		 */
		if (intentAction.equals("RECENTCONTACTSWIDGET.ITEMCLICK")) {

			//
			// 1. initialize settings
			//
			if (!settingsInitialized && !itemClickInitialized) {
				int appWidgetId = intent.getIntExtra("WIDGETID", -1);
				if (appWidgetId != -1) {
					new WidgetData(context, appWidgetId, false);
				}
			}
			//
			// 2. SmartNotify is not installed, forward to the market or open
			// the settings
			//
			int position = intent.getIntExtra("POSITION", -1);
			String number = intent.getStringExtra("NUMBER");
			// A click without POSITION is handled here: it goes to the market page when the
			// companion app is flagged missing, otherwise to this widget's settings.
			if (position == -1) {
				if (smartNotifyMissing) {
					WidgetUtils.openUrl(context, "market://details?id=com.meltara.smartnotify", true);
				} else {
					WidgetUtils.openPreferences(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
				}
			} else {
				int id = intent.getIntExtra("ID", -1);

				//
				// 3. item with an id
				//
				if (id != -1) {
					int type = intent.getIntExtra("TYPE", -1);
					// email
					if (type == 1) {
						if (number != null && number.length() != 0) {
							Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
							// For type 1 the NUMBER extra holds the mail address, and it is used
							// as the mailto target.
							Uri data = Uri.parse("mailto:" + number);
                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							emailIntent.setData(data);
							try {
								context.startActivity(emailIntent);
							} catch (Exception ex) {
							}
						}
					} else {
						// open the data row in its package
						String packageName = intent.getStringExtra("PACKAGENAME");
						String mimeType = intent.getStringExtra("MIMETYPE");
						boolean empty = number == null || number.length() == 0;
						if (!empty && packageName != null && mimeType != null) {
							// query for the row id of the data
							long id2 = -1;
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
							// Phone.NUMBER is the generic first data column, so this matches the
							// given mime type's rows whose first data value equals the number.
							String where = ContactsContract.Data.MIMETYPE + "=?"
									+ " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
							Cursor c = null;
							try {
								c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
										new String[] { BaseColumns._ID }, where, new String[] { mimeType, number },
										null);
							} catch (Exception e) {
							}
							if (c != null) {
								// Only the first matching row is used. id2 stays -1 when the query
								// throws, returns null or finds no row, and then nothing is
								// started.
								if (c.getCount() > 0) {
									c.moveToFirst();
									int colIndex = c.getColumnIndex(BaseColumns._ID);
									if (colIndex != -1) {
										id2 = c.getLong(colIndex);
									} else {
										id2 = 0;
									}
								}
								c.close();
							}
							if (id2 != -1) {
								// The view intent points at that data row with its mime type and
								// is limited to PACKAGENAME, so only that package can handle it.
								intent2.setDataAndType(Uri.parse("content://com.android.contacts/data/" + id2),
										mimeType);
								intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// open in the given package
								intent2.setPackage(packageName);
								try {
									context.startActivity(intent2);
								} catch (Exception e) {
								}
							}
						}
					}
				} else {
					// 4. invoke SmartNotify
					String name = intent.getStringExtra("NAME");
					int person = intent.getIntExtra("PERSON", -1);
					Intent smartNotifyIntent = new Intent(Intent.ACTION_MAIN);
					smartNotifyIntent.setComponent(new ComponentName("com.meltara.smartnotify",
							"com.meltara.smartnotify.SMSorCallDialog"));
					smartNotifyIntent.putExtra("name", name);
					smartNotifyIntent.putExtra("popup", true);
					smartNotifyIntent.putExtra("number", number);
                    smartNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Only ActivityNotFoundException triggers the fallback, and QuickContact is
					// shown only when a PERSON id came with the click.
					try {
						context.startActivity(smartNotifyIntent);
					} catch (ActivityNotFoundException e) {
						// 5. if all else fails, invoke QuickContact
						if (person != -1) {
							ContactsContract.QuickContact.showQuickContact(context, (Rect) null,
									ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person),
									ContactsContract.QuickContact.MODE_SMALL, (String[]) null);
						}
					}
				}
			}
		}

		// No branch returns early, so every broadcast reaches the base class. It dispatches the
		// standard widget actions to onUpdate, onDeleted and onEnabled above.
		super.onReceive(context, intent);
	}
}
