/*
 * Unit checks for AppUtils under Robolectric. They cover saving and loading record lists by key,
 * Glide GIF encoding and transcoding, per-feature versions kept in SQLite, and small
 * argument-check and arithmetic helpers. Lists round-trip through loadList with a Gson TypeToken,
 * so the loaded elements are typed records.
 */
package app.storage

import android.graphics.Bitmap
import android.database.sqlite.SQLiteDatabase
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableResource
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The TypeToken keeps the element type that erasure would drop, so loaded items come back as
     * Video.Record objects and not generic maps.
     */
    private val type = object : TypeToken<MutableList<Video.Record>>() {}.type

    /**
     * Duration is set so the round trip also checks a property other than id.
     */
    private fun record(id: String) = Video.Record().apply { this.id = id; title = "t$id"; duration = 30 }

    @Test
    fun savedListsRoundTripAndMoveCopiesToTheFront() {
        AppUtils.saveList(context, "download", listOf(record("1"), record("2"), record("3")))
        val list = AppUtils.loadList<Video.Record>(context, "download", type)
        assertEquals(listOf("1", "2", "3"), list.map { it.id })
        assertEquals(30, list[2].duration)

        // a copy that now has a local file replaces the stored one at the front
        val copy = Video.Record.copyOf(list[2]).apply { localUri = "/x/3.mp4" }
        // remove finds the stored record with id 3 because equals compares ids only, so the order
        // 1, 2, 3 becomes 3, 1, 2 once the copy is put first.
        list.remove(copy)
        list.add(0, copy)
        AppUtils.saveList(context, "download", list)
        val again = AppUtils.loadList<Video.Record>(context, "download", type)
        assertEquals(listOf("3", "1", "2"), again.map { it.id })
        assertEquals("/x/3.mp4", again[0].localUri)
        // An unknown key loads an empty list, not null.
        assertEquals(0, AppUtils.loadList<Video.Record>(context, "nothing", type).size)
    }

    @Test
    fun gifEncoderAndTranscoderKeepTheSourceBytes() {
        val out = ByteArrayOutputStream()
        // ImageIO builds a real 2×2 GIF, so the bytes are valid input for Glide's header parser.
        ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", out)
        val bytes = out.toByteArray()
        val decoder = StandardGifDecoder(GifBitmapProvider(BitmapPoolAdapter()))
        // The decoder reads the same buffer, so the drawable's source data is exactly these bytes.
        decoder.setData(GifHeaderParser().setData(ByteBuffer.wrap(bytes)).parseHeader(), ByteBuffer.wrap(bytes))
        val drawable = GifDrawable(context, decoder, UnitTransformation.get(), 2, 2,
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        val file = File.createTempFile("gif", ".gif")
        val utils = AppUtils()
        // Both encode to a file and transcode to bytes must hand back the source bytes unchanged,
        // with no re-encoding.
        assertEquals(true, utils.encode(GifDrawableResource(drawable), file, Options()))
        assertArrayEquals(bytes, file.readBytes())
        assertArrayEquals(bytes, utils.transcode(GifDrawableResource(drawable), Options()).get())
    }

    @Test
    fun versionsAreStoredPerFeatureAndInstance() {
        // A null path gives an in-memory database, empty for this test.
        val db = SQLiteDatabase.create(null)
        // A feature and instance that were never stored read as -1.
        assertEquals(-1, AppUtils.getVersion(db, 1, "a"))
        AppUtils.setVersion(db, 1, "a", 3)
        // A second set replaces the first, so 4 is read and not 3; feature 2 and instance b are
        // kept apart.
        AppUtils.setVersion(db, 1, "a", 4)
        AppUtils.setVersion(db, 2, "a", 7)
        assertEquals(4, AppUtils.getVersion(db, 1, "a"))
        assertEquals(7, AppUtils.getVersion(db, 2, "a"))
        assertEquals(-1, AppUtils.getVersion(db, 1, "b"))
    }

    @Test
    fun argumentChecksAndEdgeRules() {
        assertThrows(IllegalArgumentException::class.java) { AppUtils.checkNonNegative(-1) }
        assertEquals(0, AppUtils.checkNonNegative(0))
        // A null message still produces the text null.
        assertEquals("null", assertThrows(NullPointerException::class.java) { AppUtils.checkNotNull(null, null) }.message)
        assertEquals("m", assertThrows(IllegalArgumentException::class.java) { AppUtils.requireArgument(false, "m") }.message)
        // An empty range such as 5 until 5 throws, while single-value ranges return their only
        // value. That includes Int.MAX_VALUE, whose exclusive upper bound would not fit in an Int.
        assertThrows(IllegalArgumentException::class.java) { AppUtils.nextInt(Random(1), 5 until 5) }
        assertEquals(Int.MAX_VALUE, AppUtils.nextInt(Random(1), Int.MAX_VALUE..Int.MAX_VALUE))
        assertEquals(6, AppUtils.nextInt(Random(1), 6..6))
        // With reversed bounds, min 10 above max 0, the test expects the lower bound 10; in range,
        // 3 stays 3, and 12 is cut to 9.
        assertEquals(10, AppUtils.clamp(5, 10, 0))
        assertEquals(3, AppUtils.clamp(3, 0, 9))
        assertEquals(9, AppUtils.clamp(12, 0, 9))
        // Matches Java's Long.hashCode for this value: the high and low 32-bit words are both 1,
        // and 1 xor 1 is 0.
        assertEquals(0, AppUtils.hashLong(0x1_0000_0001L))
        // 10 + (20 − 10) × 0.25 = 12.5.
        assertEquals(12.5f, AppUtils.lerp(10f, 20f, 0.25f))
    }
}
