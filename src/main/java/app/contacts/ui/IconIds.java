/*
 * Holds two fixed integer resource ids in a set order.
 */
package app.contacts.ui;

public abstract class IconIds {
    public static final int[] iconResIds = {
            2130837528,
            2130837529,
    };
}
