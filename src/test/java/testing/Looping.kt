package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds or the time runs out. */
fun idleUntil(ms: Long = 10000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}
