/*
 * Checks LazyValue: a throwing initializer leaves it unset so the next read retries, a success is
 * cached and not recomputed, and toString reports either the unset text or the value.
 */
package app.types

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class LazyValueTest {
    @Test
    fun initializerRunsOnceAndAgainAfterAThrow() {
        var calls = 0
        val lazy = LazyValue {
            calls++
            if (calls == 1) throw IllegalStateException("first")
            "v$calls"
        }
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        assertThrows(IllegalStateException::class.java) { lazy.value }
        // Only two initializer runs in total: the failed one and the one that produced v2.
        assertEquals("v2", lazy.value)
        assertEquals("v2", lazy.value)
        assertEquals(2, calls)
        assertEquals("v2", lazy.toString())
    }
}
