/*
 * Drives VideoWallpaper's engine through its surface and visibility callbacks. It reads the
 * engine's private player field by reflection to see when a player exists. With a path stored
 * under k_wallpaper_path, the engine builds a prepared, muted, looping player when the surface is
 * created. It pauses that player while hidden and drops it when the surface is destroyed. With no
 * stored path it builds no player.
 */
package com.dralarel.qwq.video.v.sdk.other.wallpaper

import android.view.SurfaceView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoWallpaperTest {
    /**
     * Reflection reaches the engine's private player field, and a null result means the engine
     * holds no player.
     */
    private fun player(engine: Any) = engine.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(engine) as SimpleExoPlayer?

    @Test
    fun enginePlaysTheStoredPathLoopedAndMuted() {
        val context = RuntimeEnvironment.getApplication()
        // A file is written first so that the stored path names a file that exists.
        val file = File(context.filesDir, "w.mp4").apply { writeText("v") }
        context.getSharedPreferences("cf", 0).edit().putString("k_wallpaper_path", file.path).commit()
        val engine = Robolectric.setupService(VideoWallpaper::class.java).onCreateEngine()
        val holder = SurfaceView(context).holder
        engine.onSurfaceCreated(holder)
        val player = player(engine)!!
        assertNotEquals("the player is prepared", Player.STATE_IDLE, player.playbackState)
        assertEquals(0f, player.volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.playWhenReady)
        // Visibility maps straight onto playWhenReady: hidden pauses and visible resumes.
        engine.onVisibilityChanged(false)
        assertFalse(player.playWhenReady)
        engine.onVisibilityChanged(true)
        assertTrue(player.playWhenReady)
        engine.onSurfaceDestroyed(holder)
        assertNull(player(engine))
    }

    @Test
    fun noStoredPathBuildsNoPlayer() {
        val engine = Robolectric.setupService(VideoWallpaper::class.java).onCreateEngine()
        engine.onSurfaceCreated(SurfaceView(RuntimeEnvironment.getApplication()).holder)
        assertNull(player(engine))
        // With no player, a visibility change must still return without throwing.
        engine.onVisibilityChanged(true)
    }
}
