/*
 * Tints the widget grid view's background inside RemoteViews by invoking its setBackgroundTintList
 * with the given color state list.
 */
package app.contacts.ui;

import android.content.res.ColorStateList;
import android.widget.RemoteViews;

import com.meltara.recentcontactswidget.R;

public abstract class GridTintHelper {

    public static void tintGridView(RemoteViews remoteViews, ColorStateList tint) {
        remoteViews.setColorStateList(R.id.gridView1, "setBackgroundTintList", tint);
    }

}
