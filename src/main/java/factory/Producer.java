/*
 * Declares a generic, member-free interface that Passthrough implements as its producer type.
 */
package factory;

public interface Producer<R> {
}
