/*
 * Base for HTTP calls: subclasses open an HttpURLConnection and pass it to executeRequest to get a
 * body, or to executeRequestPut to get a success flag. Both turn failures into exceptions carrying
 * localized strings. Both send the body through throwInternalExceptionIfHas, which reads a JSON
 * envelope whose integer field e marks an error and whose field r holds its message.
 */
package online.drasavel.cmnsdk.request

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.utilities.Constant
import online.drasavel.cmnsdk.utilities.common.checkNull
import org.json.JSONException
import org.json.JSONObject

@SuppressWarnings("Unused")
internal open class BaseRequest(val context: Context) {

    /**
     * Any status outside 200..299 throws before the body is read: 401 gives the authorized_error
     * text, while 500 and every other code give the generic connection error.
     */
    protected fun executeRequest(connection: HttpURLConnection): String {
        connection.connect()
        val responseCode = connection.responseCode
        val stringBuilder = StringBuilder()

        if (responseCode !in 200..299) {
            when {
                responseCode == 500 -> {
                    throw Exception(context.getString(R.string.connection_error_please_try_again))
                }

                responseCode == 401 -> {
                    throw Exception(context.getString(R.string.authorized_error))
                }

                else -> {
                    throw Exception(context.getString(R.string.connection_error_please_try_again))
                }
            }
        } else {
            val stringReader = BufferedReader(InputStreamReader(connection.inputStream))
            var line: String?
            do {
                line = stringReader.readLine()
                if (line != null) {
                    stringBuilder.append(line)
                }
            } while (line != null)

            stringReader.close()
            connection.disconnect()
            // Runs before returning, so an error envelope such as {"e":3,"r":"x"} surfaces as
            // CodeException(3, "x") instead of being returned; when e is 0 the body is returned
            // unchanged.
            throwInternalExceptionIfHas(context, stringBuilder.toString())
            return stringBuilder.toString()
        }
    }

    protected fun executeRequestPut(connection: HttpURLConnection): Boolean {
        connection.connect()
        val responseCode = connection.responseCode
        // A 2xx status returns true without reading any body. Otherwise the error stream is read
        // and checked: an error body with e of 0 yields false, a nonzero e throws CodeException,
        // and non-JSON throws the faulty-data exception.
        if (responseCode !in 200..299) {
            var line: String?
            val stringBuilder = StringBuilder()
            val bufferedReader = BufferedReader(InputStreamReader(connection.errorStream))
            line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bufferedReader.readLine()
            }

            bufferedReader.close()
            connection.disconnect()
            throwInternalExceptionIfHas(context, stringBuilder.toString())
            return false
        } else {
            return true
        }
    }

    private fun throwInternalExceptionIfHas(context: Context, json: String) {
        if (UserManager(context).logDebugStatus) {
            Log.d(Constant.LOG_TAG, "API Result: $json")
        }
        try {
            val jsonObject = JSONObject(checkNull(json))
            val errorCode = jsonObject.getInt("e")
            if (errorCode != 0) {
                val errorMessage = jsonObject.getString("r")
                throw CodeException(errorCode, errorMessage)
            }
        } catch (e: JSONException) {
            throw Exception(context.getString(R.string.faulty_data_please_try_again))
        }
    }
}
