/*
 * Defines a final Value whose constructor takes a string and a length and keeps no fields.
 */
package model;

public final class Text implements Value {
    
    public Text(String text, int length) {
    }

}
