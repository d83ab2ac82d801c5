/*
 * A ValueFactory that returns the int given at construction, boxed to an Integer on every get.
 */
package app.contacts.ui;

import inject.ValueFactory;

/** A value factory that always gives the same int. */
public final class FixedValueFactory implements ValueFactory {
    public final int value;

    public FixedValueFactory(int value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
