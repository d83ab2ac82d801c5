/*
 * Loads one widget's settings from its own preference file, keeps them as public fields and draws
 * cell bitmaps from them. The constructor calls load and then derives the pixel sizes. Picked
 * entries go through save(), which drops deselected ones and rebuilds favoriteNumbers, and then
 * through persist, which writes both. save(Context) writes the shown lists on its own.
 * createLetterBitmap, applyShape and drawLabel read the look fields, with currentColor and
 * showStar set for each cell before they run.
 */
package app.contacts.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.meltara.recentcontactswidget.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * One widget's settings, read from its file "WIDGETPREFS-<id>", and the renderer that draws its
 * contact images from them. The picked entries are stored in the same file, and "numbers" holds
 * their numbers joined with ';'.
 */
public final class WidgetData {
    /** Widget layouts by contact size; the index is "contactsize" - 1. */
    public static final int[] contactSizeLayouts = {R.layout.widget_size1, R.layout.widget_size2,
            R.layout.widget_size3, R.layout.widget_size4, R.layout.widget_size5};
    /** Cell image sizes in dp, one per entry of contactSizeLayouts. */
    public static final int[] PHOTO_SIZES = {40, 52, 64, 80, 100};
    /** Letter avatar colours, picked by contact id % 10. */
    public static final int[] COLORS = {R.color.avatar0, R.color.avatar1, R.color.avatar2,
            R.color.avatar3, R.color.avatar4, R.color.avatar5, R.color.avatar6, R.color.avatar7,
            R.color.avatar8, R.color.avatar9};

    public final Context context;
    public final int widgetId;

    // Contact list
    public int mode;
    public String favoriteNumbers;
    /**
     * An entry whose checked flag is true counts as deselected: save() removes it and
     * matchesSelection ignores it.
     */
    public ArrayList<ContactEntry> selectedContacts;
    /**
     * These three are kept as opaque text here: load reads them and save(Context) writes them back
     * unchanged.
     */
    public String contacts;
    public String colors;
    public String contactColors;
    public boolean starredOnly;
    public boolean showUnknown;
    public int maxItems;

    // Look
    /** 1-based contact size. */
    public int photoSize;
    /** Cell image size in px; set for a renderer and by GridWidgetFactory. */
    public int imageSize;
    /** Picker row icon size in px. */
    public int iconSize;
    public boolean useContactColors;
    public int defaultColor;
    /** Colour of the cell being drawn: its frame, border and shaped background. */
    public int currentColor;
    /** Corner rounding in dp; large values give a circle. */
    public int shape;
    public boolean clipShape;
    public int filterMode;
    public boolean highlightStarred;
    /** Set per cell: the contact is starred and gets the star mark. */
    public boolean showStar;
    public boolean border;
    /** Border width in px. */
    public int borderWidth;
    /** Picture blended over the border; none ships, so it stays null. */
    public Bitmap borderType;
    public boolean autoBorderColor;
    public int perspective;
    public int transparency;
    /** Cell padding in dp, and the dp-to-px factor it is scaled by. */
    public int spacing;
    public int spacingScale;
    public boolean shadow;
    /** Shadow offset in px. */
    public int shadowOffset;
    public int shadowColor;

    // Names
    public boolean showNames;
    /** Names go under the picture; otherwise drawLabel draws them on it. */
    public boolean namesEnabled;
    /** Name text size in dp. */
    public int textSize;
    public int textColor;
    public int textBackgroundColor;
    public boolean colorTextBackground;

    // Full-version flags: only a purchase result sets them.
    public boolean unlocked;
    public boolean fullVersion;

    /**
     * With render true, photoSize must be 1 to 5 because it indexes PHOTO_SIZES; the default of 3
     * gives 64 dp. spacingScale rounds the density, so 1.5 gives 2 and 2.625 gives 3.
     */
    public WidgetData(Context context, int widgetId, boolean render) {
        this.context = context;
        this.widgetId = widgetId;
        load(context);
        // Picker row icons are 48 dp whatever the contact size.
        iconSize = WidgetUtils.dpToPx(context, 48);
        spacingScale = Math.round(context.getResources().getDisplayMetrics().density);
        if (render) {
            imageSize = WidgetUtils.dpToPx(context, PHOTO_SIZES[photoSize - 1]);
        }
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("WIDGETPREFS-" + widgetId, Context.MODE_PRIVATE);
    }

    /** Reads every setting and the picked entries from the widget's file. */
    public void load(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // These three settings are read as text and converted by
        // WidgetUtils.parsePreferenceNumber, with their defaults also given as text, and each
        // result is cast to int.
        mode = (int) WidgetUtils.parsePreferenceNumber(prefs, "listtype", "1");
        favoriteNumbers = prefs.getString("numbers", "");
        selectedContacts = readEntries(prefs.getString("selectedcontacts", null));
        contacts = prefs.getString("contacts", null);
        colors = prefs.getString("colors", null);
        contactColors = prefs.getString("contactcolors", null);
        starredOnly = prefs.getBoolean("starredonly", false);
        showUnknown = prefs.getBoolean("showunknownnumbers", true);
        maxItems = prefs.getInt("limitcontacts", 0);

        photoSize = prefs.getInt("contactsize", 3);
        useContactColors = prefs.getBoolean("usecontactcolors", true);
        defaultColor = prefs.getInt("defaultcolor", 0xFF3F51B5);
        // Every load resets the per-cell colour to the default.
        currentColor = defaultColor;
        shape = prefs.getInt("roundcorners", 100);
        clipShape = prefs.getBoolean("clipshape", true);
        filterMode = (int) WidgetUtils.parsePreferenceNumber(prefs, "filter", "0");
        highlightStarred = prefs.getBoolean("highlightstarred", false);
        border = prefs.getBoolean("border", false);
        // Border and shadow sizes are stored in dp and kept here in px.
        borderWidth = WidgetUtils.dpToPx(context, prefs.getInt("bordersize", 4));
        autoBorderColor = prefs.getBoolean("autobordercolor", false);
        perspective = (int) WidgetUtils.parsePreferenceNumber(prefs, "perspective", "0");
        transparency = prefs.getInt("transparency", 0);
        spacing = prefs.getInt("imagepadding", 4);
        shadowOffset = WidgetUtils.dpToPx(context, prefs.getInt("shadowsize", 0));
        // A shadow size of 0 turns the shadow off.
        shadow = shadowOffset > 0;
        shadowColor = prefs.getInt("shadowcolor", 0x80000000);

        showNames = prefs.getBoolean("shownames", true);
        // The stored flag is inverted, so true here means names go under the picture.
        namesEnabled = !prefs.getBoolean("namesonimage", false);
        textSize = prefs.getInt("textsize", 12);
        textColor = prefs.getInt("textcolor", 0xFFFFFFFF);
        textBackgroundColor = prefs.getInt("textbackgroundcolor", 0x80000000);
        colorTextBackground = prefs.getBoolean("colortextbackground", false);
    }

    /** Drops the deselected entries (checked) and brings "numbers" in step with the rest. */
    public void save() {
        // Builds the joined numbers from the entries that stay, so removing and joining happen in
        // one pass; removing through the iterator avoids a ConcurrentModificationException. For
        // example, A (number "1"), B (checked) and C ("3") leave A and C with "1;3", and an empty
        // list gives "". Nothing reaches the file until persist runs.
        StringBuilder numbers = new StringBuilder();
        for (Iterator<ContactEntry> it = selectedContacts.iterator(); it.hasNext(); ) {
            ContactEntry entry = it.next();
            if (entry.checked) {
                it.remove();
            } else {
                if (numbers.length() > 0) {
                    numbers.append(';');
                }
                numbers.append(entry.number);
            }
        }
        favoriteNumbers = numbers.toString();
    }

    /** Stores the picked entries and "numbers" in the widget's file. */
    public void persist(Context context) {
        // Each field goes under a JSON key that differs from its name; readEntries reads the same
        // keys, so any change must be made in both places.
        JSONArray array = new JSONArray();
        try {
            for (ContactEntry entry : selectedContacts) {
                JSONObject json = new JSONObject();
                json.put("key", entry.number);
                json.put("name", entry.name);
                json.put("label", entry.label);
                json.put("detail", entry.detail);
                json.put("photoUri", entry.packageName);
                json.put("sourceTag", entry.mimeType);
                json.put("sortOrder", entry.type);
                json.put("rank", entry.dataId);
                json.put("contactId", entry.contactId);
                json.put("colorIndex", entry.phoneType);
                array.put(json);
            }
        } catch (JSONException e) {
            // A JSONException here becomes an unchecked IllegalStateException, and nothing is
            // written.
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the file is updated by the time this returns. Deselected
        // entries are written too unless save() ran first.
        getPreferences(context).edit().putString("selectedcontacts", array.toString())
                .putString("numbers", favoriteNumbers).commit();
    }

    /** Stores the lists GridWidgetFactory last showed. */
    public void save(Context context) {
        // Only these three keys are written; picked entries and the other settings are left as
        // they are.
        getPreferences(context).edit().putString("contacts", contacts).putString("colors", colors)
                .putString("contactcolors", contactColors).commit();
    }

    /**
     * A null string gives an empty list, and so does malformed JSON, because entries read before
     * the error are cleared.
     */
    public static ArrayList<ContactEntry> readEntries(String stored) {
        ArrayList<ContactEntry> entries = new ArrayList<>();
        if (stored == null) {
            return entries;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ContactEntry entry = new ContactEntry();
                entry.number = json.optString("key", null);
                entry.name = json.optString("name", null);
                entry.label = json.optString("label", null);
                entry.detail = json.optString("detail", null);
                entry.packageName = json.optString("photoUri", null);
                entry.mimeType = json.optString("sourceTag", null);
                // A missing contactId becomes -1, while the other int fields default to 0.
                entry.type = json.optInt("sortOrder");
                entry.dataId = json.optInt("rank");
                entry.contactId = json.optInt("contactId", -1);
                entry.phoneType = json.optInt("colorIndex");
                entries.add(entry);
            }
        } catch (JSONException e) {
            entries.clear();
        }
        return entries;
    }

    /** Drops unsaved changes to the picked entries; load reads the stored ones back. */
    public void clearSelection() {
        // A new list is assigned rather than the old one cleared, so anyone still holding the old
        // list keeps it unchanged.
        selectedContacts = new ArrayList<>();
    }

    /** The picked entry with the same number, deselected or not, or null. */
    public ContactEntry findSelected(ContactEntry entry) {
        // indexOf goes by ContactEntry.equals; the stored instance is returned so its checked flag
        // can be changed in place.
        int index = selectedContacts.indexOf(entry);
        return index == -1 ? null : selectedContacts.get(index);
    }

    /** Whether the entry, or with byContact any entry of its contact, is picked and not deselected. */
    public boolean matchesSelection(ContactEntry entry, boolean byContact) {
        for (ContactEntry picked : selectedContacts) {
            // Entries flagged checked are skipped, because save() will drop them.
            if (!picked.checked && (byContact ? picked.contactId == entry.contactId : picked.equals(entry))) {
                return true;
            }
        }
        return false;
    }

    /** A size x size square in the given colour with the first letter of text, or "?". */
    public Bitmap createLetterBitmap(int color, String text, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        // Null text and blank text both give "?".
        String trimmed = text == null ? "" : text.trim();
        String letter = trimmed.isEmpty() ? "?"
                : new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(Locale.getDefault());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The letter is half the square's height, for example 50 px in a 100 px square, and is
        // centred at x 50.
        paint.setTextSize(size * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        // exactCenterY is negative for text above the baseline, so subtracting it lowers the
        // baseline until the glyph's middle sits on the square's middle.
        canvas.drawText(letter, size / 2f, size / 2f - bounds.exactCenterY(), paint);
        return bitmap;
    }

    /**
     * Returns a new bitmap rounded by shape dp (at most a circle). With clip the picture is cut to
     * that shape; without, it is drawn smaller on the shape filled with currentColor.
     */
    public Bitmap applyShape(Bitmap bitmap, int shape, boolean clip) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius is capped at half the short side, which gives a full circle. For example,
        // shape 100 dp at density 2 is 200 px, which is capped to 64 in a 128 px square.
        float radius = Math.min(WidgetUtils.dpToPx(context, shape), Math.min(w, h) / 2f);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With clip, the round rect is an opaque mask; without it, the round rect is the visible
        // background.
        paint.setColor(clip ? Color.BLACK : currentColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        if (clip) {
            // SRC_IN keeps the picture's pixels only where the mask was drawn, which cuts off the
            // corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            // The picture is scaled into the middle 80%, for example 12.8 to 115.2 in a 128 px
            // square, so a margin of the shape's colour shows around it.
            canvas.drawBitmap(bitmap, null, new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f), paint);
        }
        // The input bitmap is left unchanged.
        return result;
    }

    /**
     * Draws on the bitmap itself: the star mark for a starred contact, and the text across its
     * foot when names are shown on the picture.
     */
    public void drawLabel(Bitmap bitmap, String text) {
        if (bitmap == null) {
            return;
        }
        // Drawing goes into the given bitmap, so that bitmap must be mutable.
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (showStar) {
            Paint star = new Paint(Paint.ANTI_ALIAS_FLAG);
            star.setColor(0xFFFFC107);
            // The star is a quarter of the width high and right-aligned at the right edge, with
            // its baseline a quarter of the width down.
            star.setTextSize(width / 4f);
            star.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("\u2605", width, width / 4f, star);
        }
        // No text is drawn here when names are off, when they go under the picture instead, or
        // when there is nothing to show.
        if (!showNames || namesEnabled || text == null || text.isEmpty()) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(WidgetUtils.dpToPx(context, textSize));
        // Wrapped to the bitmap's width, centred, and ellipsized at the end after at most two
        // lines.
        StaticLayout.Builder builder = CompatUtils.obtainLayoutBuilder(text, text.length(), paint, width);
        CompatUtils.applyCenterAlignment(builder);
        CompatUtils.applyEllipsizeEnd(builder);
        CompatUtils.applyMaxLines(builder, 2);
        CompatUtils.disableIncludePad(builder);
        StaticLayout layout = builder.build();
        // The text block sits on the bitmap's foot, and its band is filled with the text
        // background first so the text lands on top.
        int top = height - layout.getHeight();
        Paint background = new Paint();
        background.setColor(textBackgroundColor);
        canvas.drawRect(0, top, width, height, background);
        // StaticLayout draws from the canvas origin, so the canvas is moved down to the top of the
        // band.
        canvas.translate(0, top);
        layout.draw(canvas);
    }
}
