// Stand-in for the transport scheduler's job constraint.
package scheduling;

public enum ConstraintFlag {
    DEVICE_IDLE
}
