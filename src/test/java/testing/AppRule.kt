/*
 * Sets up each test's environment before it runs and undoes it afterwards. It starts a new
 * MediaServer and makes its url the app.api.server and app.forecast.server properties. It also
 * gives Robolectric's StatFs room and sets up OkDownload's content provider. Tests read app.server
 * for its url and lastQuery, and some close the server or swap the property mid-test. after()
 * closes the server and clears both properties.
 */
package testing

import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowStatFs
import stubs.MediaServer

/** Starts the stand-in server, points the app's API setting at it and hands OkDownload its context. */
class AppRule : ExternalResource() {
    lateinit var server: MediaServer

    override fun before() {
        // Retrofit hands its callbacks to the main thread only on Android's VM, as on a phone
        System.setProperty("java.vm.name", "Dalvik")
        // The server starts before the properties are set, so both properties carry its url.
        server = MediaServer()
        System.setProperty("app.api.server", server.url)
        System.setProperty("app.forecast.server", server.url)
        // a phone has room on its storage; Robolectric's StatFs reports none until told
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        // The provider is set up under this authority so that OkDownload has its context before
        // any download starts.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.cytevan.mi.oc.com.liulishuo.okdownload")
    }

    override fun after() {
        server.close()
        System.clearProperty("app.api.server")
        System.clearProperty("app.forecast.server")
    }
}
