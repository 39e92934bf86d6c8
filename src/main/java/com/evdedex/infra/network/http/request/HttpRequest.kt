/*
 * Both callbacks run on the worker thread that execute() starts, never on the caller's thread, so
 * receivers that touch UI or need ordering must switch threads themselves. The three subclasses
 * differ only in the method string that exchange() puts on the connection.
 */
package com.evdedex.infra.network.http.request

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP exchange on a thread of its own. The JSON body, when set, is sent with the request. The
 * response text goes to onResponse; a failed exchange or an HTTP error status goes to onFailure.
 */
abstract class HttpRequest(val url: String, private val method: String) {

    /**
     * Read on the worker thread when exchange() runs, so it has to be set before execute() is
     * called.
     */
    var body: JSONObject? = null

    fun execute(onResponse: (String) -> Unit, onFailure: (Exception) -> Unit) {
        // A new thread for every call, and nothing waits for it, so execute() returns at once.
        Thread {
            try {
                exchange()
            } catch (e: Exception) {
                onFailure(e)
                // The null result skips onResponse, so a failed exchange reaches only onFailure;
                // onResponse itself runs outside this try, so an exception it throws does not
                // become an onFailure call.
                null
            }?.let(onResponse)
        }.start()
    }

    private fun exchange(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // With no body nothing is written, so requests without a body go out empty.
            body?.let {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
            }
            // Reading responseCode sends the request; a 404, for example, becomes an IOException
            // here and so goes to onFailure.
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP ${connection.responseCode} from $method $url")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs whether readText succeeded or any earlier step threw.
            connection.disconnect()
        }
    }
}

class HttpGetRequest(url: String) : HttpRequest(url, "GET")

class HttpPostRequest(url: String) : HttpRequest(url, "POST")

class HttpPutRequest(url: String) : HttpRequest(url, "PUT")
