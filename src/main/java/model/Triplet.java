/*
 * Defines a final Value whose constructor takes three ints and keeps no fields.
 */
package model;

public final class Triplet implements Value {
    
    public Triplet(int a, int b, int c) {
    }

}
