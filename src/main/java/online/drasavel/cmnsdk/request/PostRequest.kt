/*
 * Sends a form-encoded POST that is built up by chained calls. Headers keep their insertion order,
 * and fields are appended to a single body string. execute opens the connection, writes the body
 * and hands the connection to the base class's executeRequest for the answer.
 */
package online.drasavel.cmnsdk.request

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * A form POST: fields are URL-encoded in the given charset and sent as the body. execute() blocks,
 * so it runs on a worker thread; a non-zero "e" in the answer throws CodeException.
 */
internal class PostRequest(context: Context, private val url: String, private val charset: String) : BaseRequest(context) {
    private val headers = LinkedHashMap<String, String>()
    private val body = StringBuilder()

    fun addHeader(name: String, value: String): PostRequest {
        headers[name] = value
        return this
    }

    fun addField(name: String, value: String): PostRequest {
        // The ampersand goes only between fields, so the body never begins with one.
        if (body.isNotEmpty()) {
            body.append('&')
        }
        // Both name and value are encoded. With UTF-8, a="x y" followed by b="1&2" gives
        // a=x+y&b=1%262.
        body.append(URLEncoder.encode(name, charset)).append('=').append(URLEncoder.encode(value, charset))
        return this
    }

    fun execute(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // use closes the output stream after the write, even when the write throws.
        connection.outputStream.use { it.write(body.toString().toByteArray(charset(charset))) }
        return executeRequest(connection)
    }
}
