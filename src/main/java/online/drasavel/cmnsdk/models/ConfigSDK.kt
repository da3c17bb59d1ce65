/*
 * Holds the app, secret and Google API keys as mutable strings.
 */
package online.drasavel.cmnsdk.models

data class ConfigSDK(
    var appKey: String,
    var secretKey: String,
    var googleApiKey: String
)
