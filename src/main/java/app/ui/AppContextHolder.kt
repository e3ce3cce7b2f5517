/*
 * Holds one process-wide instance. install must run before any getInstance, which throws
 * NullPointerException otherwise. A second install replaces the holder, together with its lazily
 * built media-source factory.
 */
package app.ui

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource

/**
 * Holds the application context and the Config that Application installs as the app starts, and
 * the one media-source factory that the players share.
 */
class AppContextHolder private constructor(
    @JvmField val context: Context,
    @JvmField val config: Config
) {
    class Config {
        /** Colour of the selection buttons. */
        var styleRes = 0
        var iconRes = 0
        var logoRes = 0
        var bannerRes = 0
        var enabled = false
    }

    /**
     * Built on first use from the application context and then reused, so all players share one
     * factory; Kotlin's default lazy is synchronized.
     */
    val videoSource: MediaSource.Factory by lazy { DefaultMediaSourceFactory(context) }

    companion object {
        private var instance: AppContextHolder? = null

        @JvmStatic
        fun install(application: Application, config: Config) {
            instance = AppContextHolder(application.applicationContext, config)
        }

        @JvmStatic
        fun getInstance(): AppContextHolder = instance!!
    }
}
