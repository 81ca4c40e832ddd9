/*
 * Serves canned JSON from an OkHttp MockWebServer and logs every served path in requests. start()
 * must run before the code under test reads the "fenteno.paywallUrl" property, and stop() clears
 * that property again.
 */
package io.fenteno

import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Test stand-in for the paywall backend on 127.0.0.1: answers each path with the JSON it was given (404 otherwise);
 * an answer keyed "path?name=value&..." is given first to the requests of that path whose query has those values.
 */
class PaywallBackendStandIn(private val answers: Map<String, String>) {
    private val server = MockWebServer()
    val requests = mutableListOf<String>()

    fun start(): PaywallBackendStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Slashes at both ends are dropped, so "/v1/paywall/" looks up the key
                // "v1/paywall". The path stays percent-encoded.
                val path = url.encodedPath.trim('/')
                // The list is locked because the dispatcher runs on the server's threads while a
                // test may read the list.
                synchronized(requests) { requests.add(path) }
                // Example: with the key "paywall?placement=onboarding", a request to
                // /paywall?placement=onboarding&lang=en gets that answer, since extra parameters
                // are ignored. A request to /paywall?placement=home falls back to the key
                // "paywall". A path with neither kind of key gets a 404.
                val body = answers.filterKeys { it.startsWith("$path?") }.entries.firstOrNull { (key, _) ->
                    key.substringAfter('?').split('&').all { url.queryParameter(it.substringBefore('=')) == it.substringAfter('=') }
                }?.value ?: answers[path] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("fenteno.paywallUrl", server.url("/").toString())
        return this
    }

    fun stop() {
        System.clearProperty("fenteno.paywallUrl")
        server.shutdown()
    }
}
