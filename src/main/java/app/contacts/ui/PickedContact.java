/*
 * Mutable holder for the id of one returned contact.
 */
package app.contacts.ui;

/** A contact the add button returns. */
public final class PickedContact {
    public int id;
}
