/*
 * Computes its value on the first read and returns the stored result after that; storedValue holds
 * UninitializedMarker until then.
 */
package app.types

import java.io.Serializable

internal class LazyValue<out T>(private var initializer: (() -> T)?) : Lazy<T>, Serializable {
    /**
     * Volatile so the unlocked read sees a value that was stored under the lock.
     */
    @Volatile
    private var storedValue: Any? = UninitializedMarker
    private val lock = this

    override val value: T
        get() {
            val result = storedValue
            if (result !== UninitializedMarker)
                @Suppress("UNCHECKED_CAST") return result as T

            // Checked again under the lock so the initializer runs only once
            synchronized(lock) {
                val result2 = storedValue
                if (result2 !== UninitializedMarker)
                    @Suppress("UNCHECKED_CAST") return result2 as T

                // If the initializer throws, nothing is stored and the next read tries again.
                val newValue = initializer!!.invoke()
                storedValue = newValue
                initializer = null
                return newValue
            }
        }

    override fun toString(): String =
        if (storedValue !== UninitializedMarker) value.toString()
        else "Lazy value not initialized yet."
}
