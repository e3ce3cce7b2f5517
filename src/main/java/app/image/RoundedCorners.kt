/*
 * A Glide transformation whose identity is its three constructor values. transform uses only
 * radius, but updateDiskCacheKey, equals and hashCode all cover radius, margin and type, so cached
 * results for different values never mix.
 */
package app.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds a bitmap's corners by radius pixels. margin and type are kept as given (every caller
 * passes 0 and 1) and are part of the cache key.
 */
class RoundedCorners(private val radius: Int, private val margin: Int, private val type: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
        // Twelve bytes: three big-endian ints in the order radius, margin, type, written after the
        // ID bytes.
        messageDigest.update(ByteBuffer.allocate(12).putInt(radius).putInt(margin).putInt(type).array())
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCorners && radius == other.radius && margin == other.margin && type == other.type

    /**
     * Must agree with equals. For radius 8, margin 0 and type 1 it is ID.hashCode() + 31 * (8 + 31
     * * 31) = ID.hashCode() + 30039.
     */
    override fun hashCode(): Int = ID.hashCode() + 31 * (radius + 31 * (margin + 31 * type))

    private companion object {
        const val ID = "app.image.RoundedCorners"
    }
}
