/*
 * Wraps any non-null object as a Glide Key whose identity comes from that object. Equality and
 * hashing delegate to the wrapped object, and the disk cache digest receives its toString text
 * encoded with Key.CHARSET.
 */
package key;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key    {
    
    private final Object key;

    public ObjectKey(Object object) {
        this.key = Objects.requireNonNull(object, "Argument must not be null");
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // Two wrapped objects with the same toString text feed identical bytes into the digest,
        // even if their equals returns false.
        digest.update(this.key.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ObjectKey) {
            ObjectKey other = (ObjectKey)object;
            return this.key.equals(other.key);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("ObjectKey{object=").append(this.key).append('}').toString();
    }
}
