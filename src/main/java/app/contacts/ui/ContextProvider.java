/*
 * A single-method supplier that returns an Object; the caller decides its type.
 */
package app.contacts.ui;

/** Hands out the application context that the runtime graph is built from. */
public interface ContextProvider {
    Object get();
}
