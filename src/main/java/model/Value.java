/*
 * Groups Empty, Text and Triplet under one member-free interface.
 */
package model;

public interface Value {
}
