/*
 * Mutable int box whose equality compares only the stored value.
 */
package app.contacts.ui;

public final class ValueHolder {
	public int value;
	@Override
	public final boolean equals(Object obj) {
		// obj must be a ValueHolder: another type throws ClassCastException and null throws
		// NullPointerException.
		int other = ((ValueHolder) obj).value;
		return value == other;
	}
}
