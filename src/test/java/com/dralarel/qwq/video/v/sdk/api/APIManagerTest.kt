/*
 * Calls APIManager's endpoints against the local MediaServer and checks the records it decodes and
 * the signed query it sends. It also checks that refused or unreachable requests end in
 * Result.error. Every request goes through call(), which runs the main looper until either
 * callback answers, so each test reads the answers one request at a time in order.
 */
package com.dralarel.qwq.video.v.sdk.api

import app.util.RequestSigner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppRule
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class APIManagerTest {
    @get:Rule
    val app = AppRule()
    private val server get() = app.server

    /** Calls the API and returns its data, or "error" when result.error() ran. */
    private fun <T> call(request: (APIManager.Result<T>) -> Unit): Any? {
        // answer stays null until a callback runs, and idleUntil fails the assertion if neither
        // callback runs within ten seconds.
        var answer: Any? = null
        request(object : APIManager.Result<T> {
            override fun success(data: T) { answer = data }
            override fun error() { answer = "error" }
        })
        assertTrue("answered", idleUntil { answer != null })
        return answer
    }

    private fun api() = APIManager(RuntimeEnvironment.getApplication())

    @Test
    fun videoPagesAreComputedFromTheRequest() {
        // Page 1 of size 4 yields ids 0 to 3 and page 2 yields 4 to 7, so an id equals (page - 1)
        // * size + index. sustain is true for this small first page.
        val first = call<Video> { api().video(1, 4, "", "", it) } as Video
        val second = call<Video> { api().video(2, 4, "", "", it) } as Video
        assertEquals(listOf("0", "1", "2", "3"), first.records!!.map { it.id })
        assertEquals(listOf("4", "5", "6", "7"), second.records!!.map { it.id })
        assertTrue(first.sustain!!)
        val record = first.records!![1]
        assertTrue(record.videoUri.startsWith(server.url))
        listOf(record.title, record.author, record.views, record.praiseNum, record.duration, record.coverUri,
            record.authorHeadUri, record.categoryIds).forEach { assertNotNull(it) }

        // Asking channel 15498 for 200 rows returns only that channel's records with sustain
        // false, and a keyword keeps only titles containing it.
        val channel = call<Video> { api().video(1, 200, "", "15498", it) } as Video
        assertTrue(channel.records!!.all { it.categoryIds == "15498" })
        assertFalse(channel.sustain!!)
        val keyword = call<Video> { api().video(1, 20, "搞笑", "", it) } as Video
        assertTrue(keyword.records!!.isNotEmpty() && keyword.records!!.all { it.title!!.contains("搞笑") })
    }

    @Test
    fun requestsCarryTheSignedParameters() {
        // The page, keyword, channel and package name travel as args.* parameters. _sign must
        // equal RequestSigner.sign over every other parameter.
        call<Video> { api().video(3, 2, "美女", "101", it) }
        val query = server.lastQuery
        assertEquals("3", query["args.page"])
        assertEquals("美女", query["args.keyword"])
        assertEquals("101", query["args.channelId"])
        assertEquals(RuntimeEnvironment.getApplication().packageName, query["args.pkg"])
        val unsigned = HashMap(query).apply { remove("_sign") }
        assertEquals(RequestSigner.sign(unsigned), query["_sign"])
        // a nested map is signed as its entries under dotted keys
        assertEquals(RequestSigner.sign(mapOf("args.vc" to "1")), RequestSigner.sign(mapOf("args" to mapOf("vc" to "1"))))
    }

    @Test
    fun beautiesChannelsAndWeather() {
        // beauties returns only category 101 records, channels must include 15498, and weather for
        // 310000 must report the city 上海.
        val beauties = call<Video> { api().beauties(1, 3, it) } as Video
        assertTrue(beauties.records!!.all { it.categoryIds == "101" })
        @Suppress("UNCHECKED_CAST")
        val channels = call<ArrayList<Channel>> { api().channels(it) } as ArrayList<Channel>
        assertTrue(channels.any { it.id == "15498" })
        val weather = call<Weather> { api().weather("310000", it) } as Weather
        assertEquals("上海", weather.city)
    }

    @Test
    fun refusedRequestsReachError() {
        // The server refuses an unknown region code and page 0. Once it is closed, even a valid
        // request fails, and all three requests reach error.
        assertEquals("error", call<Weather> { api().weather("999999", it) })
        assertEquals("error", call<Video> { api().video(0, 4, "", "", it) })
        server.close()
        assertEquals("error", call<Video> { api().video(1, 4, "", "", it) })
    }
}
