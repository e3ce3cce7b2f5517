/*
 * Supplies a contentless Glide Key that can be reached only through one shared instance, because
 * the constructor is private. It writes nothing into the disk cache digest, so it adds no bytes to
 * any cache key it is part of.
 */
package key;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    private EmptySignature() {
    }

    // contributes nothing to the digest
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

}
