/*
 * Exposes app-wide constants that Java and Kotlin both read statically. The two server getters
 * check the system properties on every access, so a property set at runtime applies on the next
 * read.
 */
package app.config

import com.cytevan.mi.oc.BuildConfig

/** App-wide settings. */
object AppConfig {
    @JvmField
    val debug = BuildConfig.DEBUG

    /**
     * One Setting instance is shared app-wide, and its homePage is fixed at 0.
     */
    @JvmField
    val setting = Setting()

    class Setting {
        /** VideoPagerFragment's home page. */
        val homePage = 0
    }

    /** The media API server; the system property "app.api.server" points it elsewhere. */
    @JvmStatic
    val apiServer: String
        get() = System.getProperty("app.api.server", "http://media.service.example")

    /** The forecast server; the system property "app.forecast.server" points it elsewhere. */
    @JvmStatic
    val forecastServer: String
        get() = System.getProperty("app.forecast.server", "http://forecast.service.example")
}
