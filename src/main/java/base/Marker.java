/*
 * Declares an empty abstract base type with no members or behavior.
 */
package base;

public abstract class Marker {
}
