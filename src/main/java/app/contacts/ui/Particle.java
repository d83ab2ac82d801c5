/*
 * Mutable state of one moving icon: its position, size, fade level and two colours.
 */
package app.contacts.ui;

/** One icon of EffectsLinearLayout's moving field. */
public final class Particle {
    public int x;
    public int y;
    public int size;
    /** Fade-in level, 0 to 255. */
    public float alpha;
    public int brightColor;
    public int greyColor;
}
