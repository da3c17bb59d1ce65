/*
 * Sends events to Adjust by token, logging each token under LOG_TAG_ADJUST first; a plain event
 * carries only its token.
 */
package online.drasavel.cmnsdk.utilities

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import online.drasavel.cmnsdk.utilities.common.checkNull

object AdjustUtils {
    @SuppressWarnings("unused")
    fun adjustTrackEvent(eventToken: String) {
        Log.d(Constant.LOG_TAG_ADJUST, "AdjustEvent: Token = $eventToken")
        val adjustEvent = AdjustEvent(eventToken)
        Adjust.trackEvent(adjustEvent)
    }

    @SuppressWarnings("unused")
    fun adjustTrackEventTotalPaymentSuccess(
        eventToken: String,
        revenue: Double,
        userId: String?
    ) {
        Log.d(Constant.LOG_TAG_ADJUST, "AdjustEvent: Token = $eventToken")
        val adjustEvent = AdjustEvent(eventToken)
        // Revenue is always reported in vnd, and userId is attached as a callback parameter after
        // passing through checkNull.
        adjustEvent.setRevenue(revenue, "vnd")
        adjustEvent.addCallbackParameter("userId", checkNull(userId))
        Adjust.trackEvent(adjustEvent)
    }
}
