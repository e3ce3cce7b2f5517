package key;

import java.security.MessageDigest;

import core.Signature;

public final class EmptySignature implements Signature {
    
    /**
     * One shared instance; a private constructor blocks creating others.
     */
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    private EmptySignature() {
    }

    // contributes nothing to the digest
    @Override
    public void updateDigest(MessageDigest messageDigest) {

    }

    @Override
    public String toString() {
        // Fixed text, since every instance is the same shared object.
        return "EmptySignature";
    }

}
