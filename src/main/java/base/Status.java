/*
 * Declares an empty abstract type that DefaultStatus extends as a shared instance.
 */
package base;

public abstract class Status {
}
