/*
 * Carries a single event key string, so two instances are equal when their keys match; the
 * companion holds the known keys.
 */
package online.drasavel.cmnsdk.models.eventbus

data class EventBusModel(val keyEvent: String = "") {
    companion object {
        const val EVENT_REGISTER_SUCCESS = "register_success"
        const val EVENT_CLICK_REGISTER = "click_register"
    }
}
