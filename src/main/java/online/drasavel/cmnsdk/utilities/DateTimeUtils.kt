/*
 * Formats a date as fourteen digits, from year down to second, in the default time zone.
 */
package online.drasavel.cmnsdk.utilities

import java.text.SimpleDateFormat
import java.util.Date

internal object DateTimeUtils {

    private const val TIME_DATE_FORMAT = "yyyyMMddHHmmss"

    fun formatTimeToNumber(date: Date): String =
        SimpleDateFormat(TIME_DATE_FORMAT).format(date.time)
}
