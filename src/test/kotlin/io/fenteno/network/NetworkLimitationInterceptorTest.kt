/*
 * Sends real OkHttp calls through NetworkLimitationInterceptor to a local MockWebServer. A second
 * /configuration request soon after the first is refused, while a no-cache request and repeated
 * /events requests pass.
 */
package io.fenteno.network

import io.fenteno.storage.PLYStorage
import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkLimitationInterceptorTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server on a free loopback
     * port.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    @Test
    fun repeatedRestrictedCallWithinTheThresholdIsRefused() {
        // Four queued bodies, one for each of the four calls the test expects to return 200.
        repeat(4) { server.enqueue(MockResponse().setBody("{}")) }
        val client = OkHttpClient.Builder()
            .addInterceptor(NetworkLimitationInterceptor(PLYStorage(RuntimeEnvironment.getApplication()))).build()
        fun call(path: String, noCache: Boolean = false) = client.newCall(Request.Builder().url(server.url(path))
            .apply { if (noCache) header("Cache-Control", "no-cache") }.build()).execute().use { it.code }

        assertEquals(200, call("/configuration"))
        Thread.sleep(50) // well within the default 1 s threshold
        assertThrows(TooManyRequestException::class.java) { call("/configuration") }
        assertEquals(200, call("/configuration", noCache = true))
        assertEquals(200, call("/events"))
        assertEquals(200, call("/events"))
    }
}
