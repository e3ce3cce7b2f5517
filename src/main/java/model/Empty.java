/*
 * Declares a final Value type with no members or state.
 */
package model;

public final class Empty implements Value {
}
