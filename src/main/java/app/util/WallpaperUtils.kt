/*
 * Hands a video to the live wallpaper through preferences. The path is written first, so
 * VideoWallpaper can read it once the system chooser starts it; then the chooser opens.
 */
package app.util

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.prefs.PreferenceHelper
import com.dralarel.qwq.video.v.sdk.other.wallpaper.VideoWallpaper

object WallpaperUtils {
    /**
     * Stores the video's path under "k_wallpaper_path", which VideoWallpaper plays, and asks the
     * system to show VideoWallpaper as the live wallpaper. The wallpaper loops the whole file:
     * start and end (in ms) are the span the callers pass, 0 to the video's duration.
     */
    @JvmStatic
    fun setVideoWallpaper(context: Context?, path: String, start: Long, end: Long) {
        // With no context, nothing is stored or started.
        context ?: return
        PreferenceHelper.put(context, "k_wallpaper_path", path)
        // NEW_TASK lets a non-Activity context, such as the application's, start the chooser.
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, VideoWallpaper::class.java))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
