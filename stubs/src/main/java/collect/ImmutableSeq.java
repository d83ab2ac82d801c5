// Stand-in for the immutable list helpers bundled with Google Play Billing.
package collect;

public final class ImmutableSeq {
    public static final int initialCapacity = 4;
}
