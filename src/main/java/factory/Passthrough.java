/*
 * Supplies one shared Factory whose apply ignores its key and flag and returns the same
 * Passthrough producer every time. Both shared objects are created untyped and cast to the
 * caller's R on return.
 */
package factory;

import com.bumptech.glide.load.Key;

public class Passthrough<R> implements Producer<R> {

    static final Passthrough<?> instance = new Passthrough<>();
    private static final Factory<?> passthrough = new PassthroughImpl<>();

    public static <R> Factory<R> getInstance() {
        return (Factory<R>) passthrough;
    }

    public static class PassthroughImpl<R> implements Factory<R>  {

        public Producer<R> apply(Key key, boolean z) {
            return  (Producer<R>) instance;
        }

    }
}
