package app.contacts.ui;

public final class ContactEntry {
    public int colorIndex;
    public String detail;
    public String key;
    public String label;
    public String name;
    public String photoUri;
    public int rank;
    public boolean selected;
    public int sortOrder;
    public String sourceTag;
    public int contactId;
    public boolean checked;

    /**
     * Equality uses only key. An entry with a null key equals nothing but itself.
     */
    public final boolean equals(Object obj) {
        String str;
        return obj == this || ((obj instanceof ContactEntry) && (str = ((ContactEntry) obj).key) != null && str.equals(this.key));
    }
}
