// Stand-in for the transport runtime's event priority.
package transport;

public enum JobPriority {
    DEFAULT, VERY_LOW, HIGHEST
}
