/*
 * Checks ObjectKey's equality, hashing, toString and disk cache digest, and checks that
 * EmptySignature adds nothing to a digest. digest() runs a key's updateDiskCacheKey into a fresh
 * SHA-256, so two keys can be compared by the bytes they feed in.
 */
package key

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.security.MessageDigest

class ObjectKeyTest {
    private fun digest(key: com.bumptech.glide.load.Key): ByteArray =
        MessageDigest.getInstance("SHA-256").also { key.updateDiskCacheKey(it) }.digest()

    @Test
    fun keysCompareByTheirObjectAndDigestItsText() {
        assertEquals(ObjectKey("a"), ObjectKey("a"))
        assertEquals(ObjectKey("a").hashCode(), ObjectKey("a").hashCode())
        assertNotEquals(ObjectKey("a"), ObjectKey("b"))
        // Equality goes by the wrapped object, so the number 1 and the string "1" make unequal
        // keys.
        assertNotEquals(ObjectKey(1), ObjectKey("1"))
        // equal text digests alike, even for unequal objects
        assertArrayEquals(digest(ObjectKey(1)), digest(ObjectKey("1")))
        // EmptySignature feeds no bytes, so its digest equals the SHA-256 of empty input.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest(EmptySignature.getInstance()))
        assertEquals("ObjectKey{object=a}", ObjectKey("a").toString())
        // A null object is refused as soon as the key is constructed.
        assertThrows(NullPointerException::class.java) { ObjectKey(null) }
    }
}
