/*
 * Combines a Glide encoder and transcoder for GIF drawables with a companion of static helpers.
 * The GIF side writes a drawable's backing buffer to a cache file or turns it into a byte array.
 * The helpers cover argument checks, small float and int math, random picks in an IntRange, Gson
 * lists kept in shared preferences, and a per-feature version table in SQLite. setVersion creates
 * that table on demand, so getVersion answers -1 until a version has been stored.
 */
package app.storage

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.prefs.PreferenceHelper
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.util.ByteBufferUtil
import com.google.android.exoplayer2.database.DatabaseIOException
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Objects
import kotlin.random.Random

class AppUtils() : StorageHelper, ResourceTranscoder<GifDrawable, ByteArray>, ResourceEncoder<GifDrawable> {

    constructor(resources: Resources) : this() {
        Objects.requireNonNull(resources)
    }

    constructor(type: Int, start: Float, end: Float) : this()

    /**
     * Writes the GIF's raw buffer straight to file; an IOException yields false, and the warning
     * is logged only when the "GifEncoder" tag allows WARN.
     */
    override fun encode(
        data: Resource<GifDrawable>,
        file: File,
        options: Options
    ): Boolean {
        val drawable: GifDrawable = data.get()
        var success: Boolean
        try {
            ByteBufferUtil.toFile(drawable.buffer, file)
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to encode GIF drawable data", e)
            }
            success = false
        }
        return success
    }

    /**
     * Turns the drawable's buffer into a byte array wrapped as a BytesResource.
     */
    override fun transcode(
        toTranscode: Resource<GifDrawable>,
        options: Options
    ): Resource<ByteArray> {
        val buffer = toTranscode.get().buffer
        return BytesResource(ByteBufferUtil.toBytes(buffer))
    }

    /**
     * SOURCE tells Glide to cache the original source data.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.SOURCE
    }

    companion object {
        private const val TAG: String = "GifEncoder"

        @JvmField
        val ORIENTATION_ATTRS: IntArray = intArrayOf(android.R.attr.orientation)

        @JvmField
        val COLOR_ITEM_ATTRS: IntArray = intArrayOf(android.R.attr.color, android.R.attr.alpha, 2130968620)

        @JvmField
        val APP_ATTRS: IntArray = intArrayOf(
            2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953,
            2130968954
        )

        @JvmField
        val FONT_ATTRS: IntArray = intArrayOf(
            android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130968946, 2130968955, 2130968956,
            2130968957, 2130969550
        )

        @JvmField
        val GRADIENT_ATTRS: IntArray = intArrayOf(
            android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY
        )

        @JvmField
        val GRADIENT_ITEM_ATTRS: IntArray = intArrayOf(android.R.attr.color, android.R.attr.offset)

        /**
         * Euclidean distance via hypot; for example (0,0) to (3,4) gives 5.
         */
        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        @JvmStatic
        fun checkNonNegative(value: Int): Int {
            if (value < 0) {
                throw IllegalArgumentException()
            }
            return value
        }

        /** Reads a JSON list stored in the shared preferences under [key]. */
        @JvmStatic
        fun <T> loadList(context: Context, key: String?, type: Type): MutableList<T> {
            // "[]" is passed as the default for the key; a stored value that is not a String
            // throws ClassCastException, and the Type must describe a list for the result to fit.
            val json = PreferenceHelper.get(context, key, "[]") as String
            val list: MutableList<T> = Gson().fromJson(json, type)
            return list
        }

        @JvmStatic
        @Throws(DatabaseIOException::class)
        fun getVersion(database: SQLiteDatabase, feature: Int, instanceUid: String): Int {
            try {
                if (!Util.tableExists(database, "ExoPlayerVersions")) {
                    return -1
                }
                database.query(
                    "ExoPlayerVersions", arrayOf("version"),
                    "feature = ? AND instance_uid = ?", arrayOf(feature.toString(), instanceUid),
                    null, null, null
                ).use { cursor ->
                    if (cursor.count == 0) {
                        return -1
                    }
                    // The cursor starts before the first row, so it must move before reading; the
                    // primary key allows at most one matching row.
                    cursor.moveToNext()
                    return cursor.getInt(0)
                }
            } catch (e: SQLException) {
                // SQLException is rethrown as DatabaseIOException, the declared checked type.
                throw DatabaseIOException(e)
            }
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: Any?): Any {
            if (reference == null) {
                throw NullPointerException(errorMessage.toString())
            }
            return reference
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun nextInt(random: Random, range: IntRange): Int {
            if (range.isEmpty()) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            }
            return if (range.last < Int.MAX_VALUE) {
                random.nextInt(range.first, range.last + 1)
            } else if (range.first > Int.MIN_VALUE) {
                random.nextInt(range.first - 1, range.last) + 1
            } else {
                random.nextInt()
            }
        }

        /** Wraps [exception] into the value that a failed Kotlin `Result` holds. */
        @JvmStatic
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        fun createFailure(exception: Throwable): Any {
            return Result.Failure(exception)
        }

        /** Stores [list] as JSON in the shared preferences under [key]. */
        @JvmStatic
        fun saveList(context: Context, key: String?, list: List<*>) {
            PreferenceHelper.put(context, key, Gson().toJson(list))
        }

        @JvmStatic
        fun requireArgument(expression: Boolean, message: String?) {
            if (!expression) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        @Throws(DatabaseIOException::class)
        fun setVersion(database: SQLiteDatabase, feature: Int, instanceUid: String?, version: Int) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS ExoPlayerVersions (feature INTEGER NOT NULL,instance_uid TEXT NOT NULL,version INTEGER NOT NULL,PRIMARY KEY (feature, instance_uid))")
                val values = ContentValues()
                values.put("feature", Integer.valueOf(feature))
                values.put("instance_uid", instanceUid)
                values.put("version", Integer.valueOf(version))
                database.replaceOrThrow("ExoPlayerVersions", null, values)
                return
            } catch (e: SQLException) {
                throw DatabaseIOException(e)
            }
        }

        @JvmStatic
        fun hashLong(value: Long): Int {
            return (value xor (value ushr 32)).toInt()
        }

        @JvmStatic
        fun lerp(start: Float, end: Float, fraction: Float): Float {
            return fraction * end + (1.0f - fraction) * start
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }
    }
}
