// Stand-in for the dependency-injection runtime's module provider interface.
package inject;

public interface InstanceProvider {
    Object provide();
}
