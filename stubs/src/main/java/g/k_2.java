// Stand-in for Google Play Billing's product to query.
package g;

public final class k_2 {
}
