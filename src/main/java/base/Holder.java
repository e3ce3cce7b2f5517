/*
 * Provides one shared Holder created at class load, while the protected constructor still permits
 * subclasses.
 */
package base;

public class Holder    {
    private static final Holder instance = new Holder();

    protected Holder() {
    }

    public static Holder getInstance() {
        return instance;
    }
}
