// Stand-in for Google Play Billing's acknowledge parameters.
package B;

public final class i_2 {
    /** The purchase token. */
    public String a;
}
