// Stand-in for the one-element immutable list bundled with Google Play Billing.
package collect;

import java.util.AbstractList;

public final class SingletonSeq extends AbstractList<Object> {
    public final Object element;

    public SingletonSeq(Object element) {
        this.element = element;
    }

    @Override
    public Object get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        return element;
    }

    @Override
    public int size() {
        return 1;
    }
}
