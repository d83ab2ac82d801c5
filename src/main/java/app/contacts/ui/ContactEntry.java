package app.contacts.ui;

public final class ContactEntry {
    public int phoneType;
    public String detail;
    public String number;
    public String label;
    public String name;
    public String packageName;
    public int dataId;
    public boolean selected;
    public int type;
    public String mimeType;
    public int contactId;
    public boolean checked;

    /**
     * Equality uses only number. An entry with a null number equals nothing but itself.
     */
    public final boolean equals(Object obj) {
        String str;
        return obj == this || ((obj instanceof ContactEntry) && (str = ((ContactEntry) obj).number) != null && str.equals(this.number));
    }
}
