/*
 * Lets tests wait on work from other threads under Robolectric's paused main looper by advancing
 * the looper in 10 ms steps alongside real time.
 */
package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, its clock going on with real time, until the condition holds or the time runs out. */
fun idleUntil(ms: Long = 10000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    // Each round sleeps 10 ms so background threads progress, then moves the looper clock on by
    // the same amount. A final idle runs whatever is due, and the result is the condition checked
    // once more. idleUntil(n) { false } therefore serves as a fixed wait of about n ms.
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}
