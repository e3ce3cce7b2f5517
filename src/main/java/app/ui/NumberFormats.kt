/*
 * Provides small string and StringBuilder helpers. appendDivided and joinPath append to the
 * builder they are given, so reusing one builder makes its text accumulate.
 */
package app.ui

import java.math.BigDecimal

/** Text helpers for counts and paths. */
object NumberFormats {
    /**
     * Kotlin's nullable-string plus writes null as "null": combine(null, "b") gives "nullb".
     */
    @JvmStatic
    fun combine(first: String?, second: String?): String = first + second

    /**
     * Appends value / divisor with the given scale and BigDecimal rounding mode, for example
     * appendDivided(10000, 123456, 1, 1, sb) appends "12.3".
     */
    @JvmStatic
    fun appendDivided(divisor: Int, value: BigDecimal, scale: Int, roundingMode: Int, builder: StringBuilder): StringBuilder =
        builder.append(value.divide(BigDecimal(divisor), scale, roundingMode).toPlainString())

    /** Appends separator and name to the builder and returns the whole path. */
    @JvmStatic
    fun joinPath(builder: StringBuilder, separator: String, name: String): String =
        builder.append(separator).append(name).toString()
}
