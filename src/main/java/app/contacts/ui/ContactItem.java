/*
 * A plain holder for one grid cell: its number, contact id and two colours are fixed at
 * construction, while the name, full name, starred flag and entry are filled in afterwards.
 */
package app.contacts.ui;

/** One cell of the widget's grid. name is null until GridWidgetFactory has looked the contact up. */
public final class ContactItem {
    public final String number;
    public final int contactId;
    public final int color;
    public final int contactColor;
    public String name;
    public String fullName;
    public boolean starred;
    /** The picked entry this cell shows, or null for a number from the recent list. */
    public ContactEntry entry;

    public ContactItem(String number, int contactId, int color, int contactColor) {
        this.number = number;
        this.contactId = contactId;
        this.color = color;
        this.contactColor = contactColor;
    }
}
