/*
 * Declares an empty abstract type that DefaultToken extends as a shared instance.
 */
package base;

public abstract class Token {
}
