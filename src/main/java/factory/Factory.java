/*
 * Declares a generic, member-free interface that PassthroughImpl implements to hand out Producers.
 */
package factory;

public interface Factory<R> {
}
