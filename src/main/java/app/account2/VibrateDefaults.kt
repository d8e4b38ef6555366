/*
 * Default vibration document: a group, not vibrating, empty message, duration 5, style 0.
 */
package app.account2

object VibrateDefaults {
    val DEFAULT_VIBRATE_GROUP_DOC: Map<String, Any> = mapOf(
        "group" to true,
        "vibrate" to false,
        "msg" to "",
        "timestamp" to 0L,
        "duration" to 5,
        "style" to 0
    )
}
