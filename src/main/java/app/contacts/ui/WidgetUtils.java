/*
 * Static helpers for a contacts widget: phone number checks and formatting, contacts-provider
 * lookups, finding a backup file in a user-chosen document tree, intents that open pages, settings
 * or refresh widgets, and bitmap effects. Most methods stand alone. getContactPhoto passes each
 * decoded photo through cropToCircle, and normalizeNumbers and both formatters depend on
 * isPhoneNumber. scaleToSquare, setBitmapAlpha and rotate3dBitmap recycle or overwrite the bitmap
 * they get, and makeRoundImage and applyColorFilter draw into it, so callers should treat the
 * input as consumed. checkCompanionAppVersion writes the static smartNotifyMissing flag that it
 * shares with MainWidgetProvider.
 */
package app.contacts.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.contacts.storage.UriHolder;

import com.meltara.recentcontactswidget.ContactPicker;
import com.meltara.recentcontactswidget.MainWidgetProvider;
import com.meltara.recentcontactswidget.Preferences;
import com.meltara.recentcontactswidget.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
abstract public class WidgetUtils {
	
	/**
	 * String resources that getPhoneLabel indexes with phoneId - 1, so valid phone ids run from 1
	 * to 4.
	 */
	public static final int[] phoneTypeIds = { R.string.typehome, R.string.typemobile, R.string.typework, R.string.typeother };
	/**
	 * Same four labels in a different order, used by getPhoneLabel for type 1, so phoneId 2 gives
	 * the work label here but the mobile label in phoneTypeIds.
	 */
	public static final int[] phoneTypeIdsAlt = { R.string.typehome, R.string.typework, R.string.typeother, R.string.typemobile };
	
	/**
	 * Twenty floats in the 4-row by 5-column layout that ColorMatrix expects, suitable as the
	 * colormatrix argument of applyColorFilter.
	 */
	public static final float[] grayscaleMatrix = new float[] {
		255, 0, 0, 0, -32640,
		0, 255, 0, 0, -32640,
		0, 0, 255, 0, -32640,
		0, 0, 0, 1, 0,
	};
	
	/**
	 * Returns an empty string instead of throwing when the resource id does not resolve.
	 */
	public static String getStringSafe(Activity activity, int id) {
		try {
			return activity.getResources().getString(id);
		} catch (Exception e) {
			return "";
		}		
	}
	
	public static void setViewVisibility(View parentView, int id, int visibility) {
		if (parentView != null) {
			// An id of -1 means the parent view itself is changed rather than a child.
			View viewToChange = id != -1 ? parentView.findViewById(id) : parentView;
			if (viewToChange != null) {
				viewToChange.setVisibility(visibility);
			}
		}
	}

	/**
	 * Accepts strings of digits, spaces and + - # ( ) with at least 3 characters after trimming,
	 * so "(12) 3" passes while "12a" or "  1 " fails.
	 */
	public static boolean isPhoneNumber(String str) {
		
		if (str == null || str.trim().length() < 3) {
			return false;
		}
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!(c >= '0' && c <= '9') && c != '+' && c != ' ' && c != '-' && c != '#' && c != '(' && c != ')') {
				return false;			
			}
		}
		
		return true;
	}
	
	/**
	 * Applies exactly the same character and length rules as isPhoneNumber.
	 */
	public static boolean isDialableNumber(String str) {
		
		if (str == null || str.trim().length() < 3) {
			return false;
		}
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!(c >= '0' && c <= '9') && c != '+' && c != ' ' && c != '-' && c != '#' && c != '(' && c != ')') {
				return false;			
			}
		}
		
		return true;
	}
	
	/**
	 * A stored value that is not a String makes getString throw, which falls back to the default.
	 * defaultValue must itself parse as an int, because the second parseInt is not caught.
	 */
	public static long parsePreferenceNumber(SharedPreferences prefs, String key, String defaultValue) {
		String value;
		try {
			value = prefs.getString(key, defaultValue);
		} catch (Exception e) {
			value = defaultValue;
		}
		
		int number;
		try {
			number = Integer.parseInt(value);
		} catch (Exception e) {
			number = Integer.parseInt(defaultValue);
		}
		
		return number;
	}
	
	/**
	 * Type 1 uses the alternate label order and type 0 or any other unlisted type uses the default
	 * order. For those types a custom label is kept only when phoneId is 0. Types 2, 3 and 5 have
	 * no label array, so they return an empty string, the note string, or the given label
	 * unchanged.
	 */
	public static String getPhoneLabel(ContactPicker parentActivity, int phoneId, int type, String label) {
		int[] labelArray = null;		
		// Fallback position in the label array when phoneId is out of range
		int staticLabelId = 3;		
		
		switch (type) {
			case 1:
				labelArray = phoneTypeIdsAlt;					
				if (phoneId != 0 || label == null || label.length() <= 0) {
					label = null;
				}
				break;
			case 2:
				label = "";
				staticLabelId = 4;
				break;
			case 3:
				label = parentActivity.getString(R.string.numbernote);
				staticLabelId = 4;
				break;
			case 5:
				staticLabelId = 4;
				break;
			default:
				labelArray = phoneTypeIds;
				if (phoneId != 0 || label == null || label.length() <= 0) {
					label = null;
				}				
				staticLabelId = 4;
				break;
		}

		// Any phoneId outside 1..4 becomes the fallback, which points at the "other" label in both
		// arrays: index 2 of phoneTypeIdsAlt and index 3 of phoneTypeIds.
		if (phoneId > 4 || phoneId <= 0) {
			phoneId = staticLabelId;
		}
		if (label == null && labelArray != null) {
			return parentActivity.getString(labelArray[phoneId - 1]);
		}
		
		return label;
	}
	
	public static Bitmap getContactPhoto(ContactPicker parentActivity, long contactId) {
		// A contactId of -1 means no contact, so null is returned without a query.
		if (contactId != -1) {
			Uri contactLookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

			InputStream is = null;
			ContentResolver cr = parentActivity.getContentResolver();
			try {
				is = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactLookupUri);
			} catch (Exception e) { }
			
			if (is != null) {				
				// The stream is decoded before it is closed; a failed decode gives null, and the
				// method then returns null.
				Bitmap tempBitmap = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (tempBitmap != null) {
					// The photo is clipped to a circle on an opaque white mask, so the corners
					// come out transparent.
					tempBitmap = WidgetUtils.cropToCircle(tempBitmap, 0xffffffff);
					return tempBitmap;
				}
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Splits on ';' and normalizes only the entries that pass isPhoneNumber; other entries are
	 * copied unchanged. With useLast9Digits, "+48 123-456-789;abc" becomes "123456789;abc".
	 */
	public static String normalizeNumbers(String input, boolean useLast9Digits) {
		if (input == null) return null;
		
		String[] array = input.split(";");
		
		String res = "";
		
		for (int i = 0; i < array.length; i++) {
			String current = array[i];
			
			// The ';' is added only once res is non-empty, so an empty first entry leaves no
			// leading separator.
			if (res.length() > 0) {
				res += ";";
			}
			
            boolean isPhone = WidgetUtils.isPhoneNumber(current);

            if (isPhone) {
                current = current.replace(" ", "");
                // stripSeparators drops characters such as '-', '(' and ')' and keeps the dialable
                // digits, '+' and '#'.
                current = PhoneNumberUtils.stripSeparators(current).trim();
            }
            if (isPhone && useLast9Digits && current.length() > 9) {
				current = current.substring(current.length() - 9);
			}
			res += current;
		}
		
		return res;
	}
	
	/**
	 * Lists the children of the tree's root document, reads each child's display name, and returns
	 * the first one named RecentContactsWidgetBackup.bak. If none matches, it creates that file.
	 * The result is null only when the file is neither found nor created.
	 */
	public static UriHolder findOrCreateBackupFile(Preferences context, Uri directoryUri) {
		Uri documentsUri = DocumentsContract.buildDocumentUriUsingTree(directoryUri, DocumentsContract.getTreeDocumentId(directoryUri));
		
		ContentResolver resolver = context.getContentResolver();
		Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(documentsUri,
				DocumentsContract.getDocumentId(documentsUri));
		Cursor c = null;
		ArrayList<Uri> results = new ArrayList<Uri>();
		
		try {
			c = resolver.query(childrenUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
			// A null cursor throws here and is caught like any other query failure, leaving the
			// list empty so that creation is attempted.
			while (c.moveToNext()) {
				final String docId = c.getString(0);
				final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(documentsUri, docId);
				results.add(documentUri);
			}
		} catch (Exception e) {
			Log.w("DocumentFile", "Failed query: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		UriHolder[] contextUriPairs = new UriHolder[results.size()];
		Uri[] resultUris = results.toArray(new Uri[results.size()]);
		
		for (int i = 0; i < resultUris.length; i++) {
			// Each child document URI is wrapped together with the calling Preferences context,
			// which the loop below casts back to get a resolver.
			contextUriPairs[i] = new UriHolder(0, context, resultUris[i]);
		}
		
		UriHolder result = null;
		for (UriHolder contextUriPair : contextUriPairs) {
			Uri docUri = contextUriPair.uri;
			Preferences ctx = (Preferences) contextUriPair.context;
			ContentResolver contentResolver = ctx.getContentResolver();
			String displayName = null;
			
            Cursor metadata = null;
            try {
                metadata = contentResolver.query(docUri, new String[] { OpenableColumns.DISPLAY_NAME }, null,
                        null, null);
                if (metadata.moveToFirst() && !metadata.isNull(0)) {
                    displayName = metadata.getString(0);
                }
            } catch (Exception e) {
                Log.w("DocumentFile", "Failed query: " + e);
            } finally {
                try {
                    if (metadata != null) {
                        metadata.close();
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) { }
            }
            
			if ("RecentContactsWidgetBackup.bak".equals(displayName)) {
				result = contextUriPair;
				break;
			}
		}
		// Creation also runs when the listing failed, so a failed query can lead to a second
		// backup file in the same folder.
		if (result == null) {
			Uri file = null;
			try {
				file = DocumentsContract.createDocument(context.getContentResolver(), documentsUri,
						"text/bak", "RecentContactsWidgetBackup.bak");
			} catch (Exception e) { }
			
			if (file != null) {
				result = new UriHolder(0, context, file);
			}
		}
		
		return result;
	}

	/**
	 * Reads the structured-name PREFIX column for the contact, so the value returned is the prefix
	 * part of the name; null when the id is -1, no row exists or the query fails.
	 */
	public static String getContactName(Context context, int contactId) {
		Cursor cursor = null;
		
		if (contactId == -1) {
			return null;
		}
		
		try {
			cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] { StructuredName.PREFIX },
		            Data.CONTACT_ID + "=" + contactId + " AND " + Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'", null, null);
		
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * text must not be null when a prefix is given. For example, ("Dr. Ann", "Dr.") gives "Ann",
	 * and a non-matching prefix returns text untouched.
	 */
	public static String stripPrefix(String text, String prefix) {
		if (prefix == null || prefix.length() == 0) return text;
		
		if (text.startsWith(prefix)) {
			return text.substring(prefix.length()).trim();
		}
			
		return text;
	}
	
	public static int dpToPx(Context context, float dp) {		
		float density = context.getResources().getDisplayMetrics().densityDpi;
		// Converts using 160 dpi as the baseline: at 480 dpi, 16 dp gives 480 / 160 * 16 = 48 px.
		return Math.round(density / 160.0f * dp);
	}
	
	public static String formatPhoneNumber(String dialString, boolean onlyPossibleNumbers) {
		    
		// With onlyPossibleNumbers set, strings that fail isPhoneNumber are returned unchanged.
		if (dialString == null || onlyPossibleNumbers && !WidgetUtils.isPhoneNumber(dialString)) return dialString;
		
		try {
			String formatted = PhoneNumberUtils.formatNumber(dialString,  Locale.getDefault().getCountry());
			
			// formatNumber returns null when it cannot format for the device country, so the
			// number is then grouped by threes instead.
			if (formatted == null) {
				return formatGroupedNumber(dialString);
			}
			
			return formatted;
		} catch (Exception ex) {
			return dialString;
		}
	}

	public static String formatGroupedNumber(String input) {
		// Inputs shorter than 9 characters or failing isPhoneNumber are returned unchanged.
		if (input == null || input.length() < 9 || !WidgetUtils.isPhoneNumber(input)) return input;
		
		String res = "";
		int len = input.length();
		for (int i = 0; i < len; i++) {
			// Characters are prepended from the right end, so groups align with the last digit;
			// the i < len - 1 test keeps a length that is a multiple of 3 from gaining a leading
			// space.
			res = input.charAt(len - 1 - i) + res;
			// This is true when i + 1 is a multiple of 3, so a space goes before every third digit
			// counted from the right but the first. "1234567890" becomes "1 234 567 890".
			if ((i + 1) / 3. == (i + 1) / 3 && i > 0 && i < len - 1) {
				res = " " + res;
			}
			
		}
		
		return res;
	}
	
	/**
	 * Result and shared flag agree: the method returns true exactly when it has set
	 * smartNotifyMissing to false. A versionCode of 0 counts as installed.
	 */
	public static boolean checkCompanionAppVersion(Context context) {
		
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				// A missing package throws NameNotFoundException, which the catch below maps to
				// missing.
				PackageInfo pkgInfo = pm.getPackageInfo("com.meltara.smartnotify", 0);
				// Versions below 715 count as missing
				if (pkgInfo != null && pkgInfo.versionCode < 715 && pkgInfo.versionCode > 0) {
					MainWidgetProvider.smartNotifyMissing = true;
				} else {
					MainWidgetProvider.smartNotifyMissing = false;
				}
			} else {
				MainWidgetProvider.smartNotifyMissing = true;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			MainWidgetProvider.smartNotifyMissing = true;
		}
		
		return !MainWidgetProvider.smartNotifyMissing;
	}
	
	public static void openUrl(Context context, String url, boolean newIntentCall) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (newIntentCall) {
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a widget provider, start
			// the activity. Without a handler the failure is ignored.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(browserIntent);
		} catch (Exception e) { }
	}
	
	public static void openPreferences(Context context, int widgetId) {
		Intent i = new Intent(context, Preferences.class);
		// Always starts a new task, so this works from widget or receiver contexts; the widget id
		// tells the settings screen which widget to edit.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) { }		
	}
	
	public static void sendWidgetUpdate(Context context, int widgetId, boolean requerySource) {
		Intent updateIntent = new Intent(context, MainWidgetProvider.class);
		// The action carries the widget id, e.g. "WIDGET_UPDATE_7", so broadcasts for different
		// widgets use different actions; -1 gives "WIDGET_UPDATE_-1".
		updateIntent.setAction("WIDGET_UPDATE_" + widgetId);

		int[] widgetIds = null;				
		if (widgetId != -1) {
			widgetIds = new int[] { widgetId };
			updateIntent.putExtra("WIDGETID", widgetId);
		} else {
			// A widgetId of -1 targets every widget instance of this provider, and no WIDGETID
			// extra is added.
			ComponentName widgetProvider = new ComponentName(context,
					MainWidgetProvider.class);
			widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetProvider);
		}

		if (requerySource) {
			// This makes the collection behind gridView1 reload its data, which a plain update
			// broadcast does not do.
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
					widgetIds, R.id.gridView1);
		}
		
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				widgetIds);
		context.sendBroadcast(updateIntent);
	}
	
	public static int getAverageColor(Bitmap bitmap) {
		int fallback = Color.rgb(100, 100, 100);
		if (bitmap != null) {
			// Filtered scaling to a single pixel blends all pixels, so that pixel approximates the
			// average colour.
			bitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
		}
		if (bitmap != null) {
			int color = bitmap.getPixel(0, 0);
			// Forcing the alpha byte to 0xFF makes the colour opaque even for translucent images.
			color |= 0xFF000000;
			return color;
		} else {
			return fallback;
		}
	}
	
	public static Bitmap getAppIcon(Context context, String packageName) {
		
		Drawable d = null;
		try {
			d = context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {			
			// An uninstalled package gets the bundled unknown-app image instead of null.
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.unknownapp);
		}
		
		if (d == null) {
			return null;
		}
		
		if (d instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is returned directly rather than a copy.
			return ((BitmapDrawable)d).getBitmap();
		}

		// Other drawables are rendered at their intrinsic size into a new ARGB bitmap.
		Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap); 
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
		d.draw(canvas);

		return bitmap;
	}
	
	public static int getIntColumn(Cursor c, String colName) {
		int index = c.getColumnIndex(colName);
		// A missing column gives 0 here and "" in getStringColumn instead of an exception.
		if (index != -1) {
			return c.getInt(index);
		} else {
			return 0;
		}
	}
	
	public static String getStringColumn(Cursor c, String colName) {
		int index = c.getColumnIndex(colName);
		if (index != -1) {
			return c.getString(index);
		} else {
			return "";
		}
	}
	
	/**
	 * Works in place: the input bitmap must be mutable, because its pixels are replaced and the
	 * canvas draws onto it. The same object is returned. Pixels outside the inscribed ellipse
	 * become transparent.
	 */
	public static Bitmap makeRoundImage(Bitmap bitmap, Bitmap overlay, int backColor, int backTransp) {

		if (bitmap == null) return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int[] pixels = new int[w * h];
		int[] pixelCopy = new int[w * h];

		bitmap.getPixels(pixelCopy, 0, w, 0, 0, w, h);

		float width = w;
		float height = h;
		
		if (width == 0 || height == 0) {
			return bitmap;
		}
		
		float halfWidth = width/2;
		float halfHeight = height/2;
				
		final int halfWidthRounded = Math.round(halfWidth);
		final int halfHeightRounded = Math.round(halfHeight);
			
		// Remap each quadrant through an arcsine curve for a spherical look
		for (int y = 0; y < halfHeight; y++) {
			try {
				final float y2 = y / halfHeight; 
				final float calculation = 1f - (y * y2 / halfHeight );
				final double sqrt = Math.sqrt(calculation);
				 
				// The bound halfWidth * sqrt(1 - (y/halfHeight)²) traces the ellipse edge, so each row
				// fills only pixels inside it. Pixels outside keep the zeroed value of the new
				// array and come out transparent.
				for (int i = 0; i < halfWidth * sqrt; i++) {
					 final float pixPosNorm = i / halfWidth;
					 final float asin = (float)Math.asin(pixPosNorm);
					 final float pixPosPih = asin / 3.1415925f;
					 final float pixPosDoubled = pixPosPih * 2f;
					 // The source offset is asin(i/halfWidth) * 2/π of the half-width, so the centre
					 // is magnified and the rim compressed. For w = 100 and i = 25, asin(0.5) =
					 // π/6, which gives 1/3 * 50 ≈ 17.
					 final int pixPosX = Math.round(pixPosDoubled * halfWidthRounded);
					 final float asin2 = (float)Math.asin(y2);
					 final float pixPosPih2 = asin2 / 3.1415925f;
					 final float pixPosDoubled2 = pixPosPih2 * 2f;
					 final int pixPosY = Math.round(pixPosDoubled2 * halfHeightRounded);
                     // The four writes cover the lower-right, upper-right, upper-left and
                     // lower-left quadrants; the source row uses the same arcsine remap as the
                     // column.
                     pixels[(y + halfHeightRounded) * w + i + halfWidthRounded] = pixelCopy[(pixPosY + halfHeightRounded) * w + pixPosX + halfWidthRounded];
                     pixels[(halfHeightRounded - y) * w + i + halfWidthRounded] = pixelCopy[(halfHeightRounded - pixPosY) * w + pixPosX + halfWidthRounded];
					 pixels[(halfHeightRounded - y) * w + halfWidthRounded - i] = pixelCopy[(halfHeightRounded - pixPosY) * w + halfWidthRounded - pixPosX];
					 pixels[(y + halfHeightRounded) * w + halfWidthRounded - i] = pixelCopy[(pixPosY + halfHeightRounded) * w + halfWidthRounded - pixPosX];
				}
			} catch (Exception e) {
                // An index outside the arrays ends the row loop, and the rows after it stay
                // transparent.
                break;
            }
		}

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

		Paint paint = new Paint();
		Canvas c = new Canvas(bitmap);

		paint.setAntiAlias(true);

		int ofsX = Math.round(w/2 - halfWidth);
		int ofsY = Math.round(h/2 - halfHeight);

		// The ring's stroke is centred on the oval path, so insetting by a quarter of backTransp
		// keeps it inside the image. backTransp 8 gives a 4 px stroke inset by 2, with its outer
		// edge on the bounds.
		if (backTransp > 0) {
			RectF rectAreaEllipse = new RectF(0, 0, Math.round(halfWidth * 2), Math.round(halfHeight * 2));
			rectAreaEllipse.offset(ofsX, ofsY);
			float actOffset = backTransp / 4f;
			rectAreaEllipse.inset(actOffset, actOffset);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(backTransp / 2);
			paint.setColor(backColor);
			paint.setXfermode(null);
			c.drawOval(rectAreaEllipse, paint);
		}

		if (overlay != null) {
			final Rect rectOriginalImage = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());

			Rect rectAreaImage = new Rect(0, 0, Math.round(halfWidth * 2), Math.round(halfHeight * 2));
			rectAreaImage.offset(ofsX, ofsY);		
			// The overlay is stretched over the ellipse bounds and blended with OVERLAY mode onto
			// the rounded image.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

			c.drawBitmap(overlay, rectOriginalImage, rectAreaImage, paint);
		}

		return bitmap;
	}

	public static boolean isDarkTheme(Activity context) {
		Configuration res = context.getResources().getConfiguration();

		// Tests the night bit of uiMode, which is set only in night mode.
		return (res.uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
	}
	
	public static Bitmap scaleToSquare(Bitmap bitmap, int frameSize) {
		    
		if (bitmap == null) {
			return null;
		}
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		if (w == 0 || h == 0) return null;
		
		float ratio = (float)w / (float) h;
		
		Rect source = new Rect(0, 0, w, h);
		
		int newH = Math.round(frameSize / ratio);
		int newW = Math.round(frameSize * ratio);				
		
		Bitmap resultBitmap = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(resultBitmap);
	    Paint paint = new Paint();
		Rect destRect = new Rect(0, 0, frameSize, frameSize);
		
		// The whole source is stretched into the square frame, so a non-square image is distorted
		// rather than cropped.
		c.drawBitmap(bitmap, source, destRect, paint);
		
		// The input is recycled, so callers must use only the returned bitmap.
		bitmap.recycle();
		
		return resultBitmap;
	}
	
	public static Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {	    
	    int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Bitmap result = null;

		try {
			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			// If the new bitmap cannot be allocated, the original is returned unchanged and not
			// recycled.
			return bitmap;
		}
		
		Canvas c = new Canvas(result);
	    c.drawARGB(0, 0, 0, 0);
	    
	    Paint p = new Paint();
	    // The alpha value (0 to 255) scales the opacity of every source pixel when the bitmap is
	    // drawn below.
	    p.setAlpha(alpha);
	    
	    c.drawBitmap(bitmap, 0f, 0f, p);
	    
	    // Recycles the source once the faded copy has been drawn.
	    bitmap.recycle();
	    
	    return result;
	}
	
    public static Bitmap cropToCircle(Bitmap bitmap, int backColor) {

        // The output is a square of the shorter side; the source is drawn at the same coordinates,
        // so its top-left square is used.
        int minImgSize = bitmap.getWidth();
        if (bitmap.getHeight() < minImgSize) {
        	minImgSize = bitmap.getHeight();
        }

        Bitmap output = Bitmap.createBitmap(minImgSize, minImgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint backPaint = new Paint();
        final Rect rect = new Rect(0, 0, minImgSize, minImgSize);
        final RectF rectF = new RectF(rect);

        backPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        backPaint.setColor(backColor);
        canvas.drawArc(rectF, 0, 360, true, backPaint);

        // With SRC_IN only the circle's alpha is kept, so the bitmap shows inside the circle,
        // backColor's RGB is discarded, and the corners stay transparent.
        backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, backPaint);

        return output;
    }
    
	public static void setTextOrHide(View parentView, int textViewId, String text) {
		if (parentView != null) {
			// A textViewId of -1 treats the parent itself as the TextView.
			TextView textView = textViewId == -1 ? (TextView) parentView : (TextView) parentView.findViewById(textViewId);
			if (textView != null) {
				// Empty or null text hides the view, but non-empty text does not make a hidden
				// view visible again.
				if (text == null || text.length() == 0) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setText(text);
				}
			}
		}
	}
	
	public static void setOnClickListeners(View view, int[] ids, View.OnClickListener listener) {
		if (view == null) {
			return;
		}
		View localView;
		for (int i = 0; i < ids.length; i++) {
			localView = view.findViewById(ids[i]);
			// A null listener leaves existing listeners in place rather than clearing them.
			if (localView != null && listener != null) {
				localView.setOnClickListener(listener);
			}
		}
	}
	
	public static Bitmap rotate3dBitmap(Bitmap mSrcBitmap, float x, float y, boolean doRecycle) {

		final Matrix matrix = new Matrix();
		final Camera camera = new Camera();

		if (mSrcBitmap == null) {
			return null;
		}

		final int w = mSrcBitmap.getWidth();
		final int h = mSrcBitmap.getHeight();
		
		// Camera.rotate takes degrees about the X, Y and Z axes, so x turns the image about the Y
		// axis and y about the Z axis.
		camera.rotate(0.0f, x, y);
		camera.getMatrix(matrix);
		
		// Translating by half the size before and back after makes the rotation pivot on the
		// bitmap centre.
		matrix.preTranslate(-w / 2, -h / 2);
		matrix.postTranslate(w / 2, h / 2);			

		if (!doRecycle) {
			// Without recycling, the result is also scaled to 80%.
			matrix.postScale(0.8f, 0.8f);
		}

		Bitmap mResultBitmap = Bitmap.createBitmap(
				mSrcBitmap, 0, 0,
				Math.round(w),
				Math.round(h),
				matrix,
				true);
		
		if (doRecycle) {
			final Canvas c = new Canvas(mSrcBitmap);
			final Paint p = new Paint();
			final Rect destRect = new Rect(0, 0, w, h);
			// The rotated bitmap can be larger than the source; the centred w by h window is
			// copied back. A 120 px wide result for a 100 px source gives offH = 10.
			final int offH = (mResultBitmap.getWidth() - w) / 2;
			final int offV = (mResultBitmap.getHeight() - h) / 2;
			final Rect offsetRect = new Rect(offH, offV, w + offH, h + offV);

			// The source is cleared and reused as the output, so it must be mutable.
			mSrcBitmap.eraseColor(0);
			c.drawBitmap(mResultBitmap, offsetRect, destRect, p);
			mResultBitmap.recycle();
			return mSrcBitmap;
		} else {
			mSrcBitmap.recycle();			
		}
		
		return mResultBitmap;
	}

	/**
	 * Filters in place by drawing the bitmap onto itself. An immutable bitmap makes the Canvas
	 * constructor throw, and the bitmap is then returned unfiltered.
	 */
	public static Bitmap applyColorFilter(Bitmap srcBmp, float[] colormatrix, int filterColor) {
		if (srcBmp == null) return null;
		Bitmap resultBmp = srcBmp;

		Canvas bmpCanvas = null;
		try {
			bmpCanvas = new Canvas(resultBmp);
		} catch (Exception e) { }
		
		if (bmpCanvas != null) {
			Paint backPaint = new Paint();
						
			if (colormatrix != null) {
				ColorMatrix cm = new ColorMatrix(colormatrix);
				backPaint.setColorFilter(new ColorMatrixColorFilter(cm));								
			} else {
				// Without a matrix, the image is desaturated to grey.
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				backPaint.setColorFilter(new ColorMatrixColorFilter(cm));
			}

			bmpCanvas.drawBitmap(resultBmp, 0f, 0f, backPaint);
			// The tint is applied only in the greyscale case: the colour's RGB at alpha 0x50, with
			// SRC_ATOP limiting it to opaque pixels. 0xFF3366CC becomes 0x503366CC.
			if (filterColor != 0 && colormatrix == null) {
				backPaint.setColorFilter(new PorterDuffColorFilter(0x50000000 | (0xFFFFFF & filterColor), PorterDuff.Mode.SRC_ATOP));
				bmpCanvas.drawBitmap(resultBmp, 0f, 0f, backPaint);
			}
		}

		return resultBmp;
	}
	
}
