/*
 * Computes lowercase hex digests that serve as request signatures. Each getHashCode method joins
 * its string arguments in a fixed order with no separator, then passes the result to hashCode256,
 * keyed with the SECRET_KEY string resource. hashCodeMD5 gives an unkeyed digest instead. Both
 * primitives end in toHexString, so the result is always lowercase hex: 64 characters for
 * HMAC-SHA256 and 32 for MD5.
 */
package online.drasavel.cmnsdk.utilities

import android.content.Context
import java.security.MessageDigest
import java.util.Formatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.utilities.common.checkNull

/**
 * Holds no mutable state, and every call builds its own Mac or MessageDigest, so calls do not
 * share digest objects.
 */
object HashUtils {
    private const val HMAC_SHA256 = "HmacSHA256"
    private const val MD5 = "MD5"

    /**
     * Uses the UTF-8 bytes of key as the HMAC-SHA256 key and signs the UTF-8 bytes of input. The
     * same pair always gives the same 64-character hex string, and changing one character of
     * either changes it.
     */
    fun hashCode256(input: String, key: String): String {
        val secretKey = SecretKeySpec(
            key.toByteArray(charset("UTF-8")), HMAC_SHA256
        )
        // Each call creates a new Mac, and it must be initialised with the key before doFinal,
        // which throws IllegalStateException on an uninitialised Mac.
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(secretKey)
        return toHexString(mac.doFinal(input.toByteArray(charset("UTF-8"))))
    }

    /**
     * digest() returns 16 bytes, so the hex result is 32 characters.
     */
    fun hashCodeMD5(input: String): String {
        val md = MessageDigest.getInstance(MD5).apply {
            update(input.toByteArray(Charsets.UTF_8))
        }
        return toHexString(md.digest())
    }

    /**
     * Writes each byte as two lowercase hex digits, in array order.
     */
    private fun toHexString(bytes: ByteArray?): String {
        val formatter = Formatter()
        for (b in bytes!!) {
            // Formatter treats a negative Byte as unsigned, so -1 becomes ff, and the zero padding
            // turns 10 into 0a.
            formatter.format("%02x", b)
        }
        return formatter.toString()
    }


    /**
     * Signs APP_KEY, then the literal 1.0.1, then dateTime. With a null context the first part
     * becomes the text null, because Kotlin renders a null String? that way in concatenation.
     */
    fun getHashCodeConfig (context: Context?, dateTime :String) :String{
        return hashCode256(
            input = context?.getString(R.string.APP_KEY) + "1.0.1" + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    /**
     * Fields are joined with no separator, so the other side must concatenate them in exactly this
     * order. Shifting text between fields gives the same signature: token ab with id c matches
     * token a with id bc.
     */
    fun getHashCodeLoginFB(context: Context?, accessToken: String , userId:String, dateTime: String) :String{
        return hashCode256(
            input = accessToken + userId + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeLoginGG(context: Context?, idToken: String , googleId:String, dateTime: String) :String{
        return hashCode256(
            input = idToken + googleId + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeLoginQuickDevice(context: Context?, deviceId: String, dateTime: String) :String{
        return hashCode256(
            input = deviceId + "android" + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeLogin(context: Context?, userName: String , password:String, dateTime: String) :String{
        return hashCode256(
            input = userName + password + dateTime,
            key = checkNull (context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeGetUser(context: Context?, accessToken: String  , dateTime: String) :String{
        return hashCode256(
            input = accessToken + dateTime,
            key = checkNull (context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeRegister(context: Context?, userName: String , password:String, dateTime: String) :String{
        return hashCode256(
            input = userName + password + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeForgotPassword(context: Context?, email: String  , dateTime: String) :String{
        return hashCode256(
            input = email  + dateTime ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    /**
     * The first argument is passed by position as input: deviceId, userName, password and dateTime
     * joined together.
     */
    fun getHashCodeSyncAccount(
        context: Context?,
        deviceId: String,
        userName: String,
        password: String,
        dateTime: String
    ):String {
        return hashCode256(
            deviceId + userName + password + dateTime ,
            key = checkNull (context?.getString(R.string.SECRET_KEY))

        )
    }

    /**
     * Unlike most of the methods here, this one takes a non-null Context, so the key lookup does
     * not use a safe call.
     */
    fun getHashCodeGetListDefinePackage(context: Context , accessToken: String,dateTime: String ):String {
        return hashCode256(
            input = accessToken + dateTime ,
            key = checkNull(context.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeGetCreateTrans(context: Context?,accessToken: String , packageId: String,deviceId: String, dateTime: String) :String{
        return hashCode256(
            input = accessToken + packageId + deviceId + dateTime,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeGetChargeToGame(context: Context?,accessToken: String , orderId: String,orderIDIAP: String,productId: String, dateTime: String) :String{
        return hashCode256(
            input = accessToken + orderId + orderIDIAP + productId + dateTime  ,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    fun getHashCodeIAPTrack(context: Context?,deviceID: String , clientOS: String,clientIP: String, time: String) :String{
        return hashCode256(
            input = deviceID + clientOS + clientIP + time,
            key = checkNull(context?.getString(R.string.SECRET_KEY))
        )
    }

    /**
     * appKey comes from the caller here, not from the APP_KEY resource that getHashCodeConfig
     * reads.
     */
    fun getHashCodeGetCheckUpdate ( context: Context ,appKey: String, versionSDK: String, versionBuild: String,
            clientOS: String, dateTime: String ):String {
        return hashCode256(
            input = appKey + versionSDK + versionBuild + clientOS + dateTime  ,
            key = checkNull(context.getString(R.string.SECRET_KEY))
        )
    }

}
