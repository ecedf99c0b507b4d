/*
 * Groups app-wide helpers: theme color lookup, a date stamp, a device and Play-store check,
 * password-based AES string encryption, and thin wrappers over native functions. The native
 * library is loaded in the object's init, which runs before any member can be used. That ensures
 * the private external functions are bound before processData, getCheckValue or getTimestampToken
 * forward to them. Each wrapper passes its inputs plus debugCode to one native function and
 * returns the result unchanged. isReady, isActive and isPending are mutable flags shared
 * process-wide through the singleton.
 */
package com.welrovio.anjvpn.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.google.android.gms.common.GoogleApiAvailability
import com.welrovio.anjvpn.presentation.StartingActivity
import com.tozny.crypto.android.AesCbcWithIntegrity
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AppUtil {

    var isReady = false
    var isActive = false
    var isPending = false

    private val debugCode: String = ""

    init {
        // Runs on first access to AppUtil; if the library cannot be found, loading throws
        // UnsatisfiedLinkError and the object fails to initialize.
        System.loadLibrary("j")
    }

    fun getThemeColor(context: Context, @AttrRes attrRes: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attrRes, typedValue, true)
        // With resolveRefs set to true, an attribute that points to a color resource yields that
        // resource's id. A literal color such as #FF0000 leaves resourceId at ID_NULL, so the
        // inline run returns typedValue.data, here 0xFFFF0000, directly from getThemeColor.
        val colorRes = typedValue.resourceId.run {
            if (this == Resources.ID_NULL)
                return typedValue.data
            else
                this
        }
        return ContextCompat.getColor(context, colorRes)
    }

    fun getDateStamp(): String {
        // Uses the device's default time zone and gives eight digits, year then month then day,
        // with no separators. A new formatter per call avoids sharing SimpleDateFormat across
        // threads.
        return SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date())
    }

    // True on Huawei devices where Google Play services is unusable and the Play Store is missing.
    fun isGmsAvailable(context: StartingActivity): Boolean {
        var isPlayInstalled = false
        val isHuawei = Build.MANUFACTURER.equals("huawei", true)
        val gmsAvailable = GoogleApiAvailability.getInstance()
            .d(context) == com.google.android.gms.common.ConnectionResult.SUCCESS
        try {
            // Throws NameNotFoundException when the Play Store package is absent; that case is
            // logged and leaves isPlayInstalled false.
            context.packageManager.getPackageInfo("com.android.vending", 0)
            isPlayInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return isHuawei && !gmsAvailable && !isPlayInstalled
    }

    @JvmStatic
    fun paparne(pass: String, iv: String, paparin: String): String {
        var image = ""
        try {
            // pass and iv are the password and salt for key derivation. Malformed input or a
            // failed integrity check ends in the empty catches, so the method returns an empty
            // string.
            val crypt = AesCbcWithIntegrity.generateKeyFromPassword(pass, iv)
            // paparin must be in the text form that CipherTextIvMac.toString produces, which is
            // what paparon returns.
            val cipher = AesCbcWithIntegrity.CipherTextIvMac(paparin)
            image = AesCbcWithIntegrity.decryptString(cipher, crypt)
        } catch (e: IllegalArgumentException) {
        } catch (e: GeneralSecurityException) {
        } catch (e: UnsupportedEncodingException) {
        }
        return image
    }

    @JvmStatic
    fun paparon(pass: String, iv: String, paparin: String): String {
        return try {
            val crypt = AesCbcWithIntegrity.generateKeyFromPassword(pass, iv)
            // The returned text joins the IV, cipher text and MAC as CipherTextIvMac renders them;
            // paparne can read it back with the same pass and iv.
            AesCbcWithIntegrity.encrypt(paparin, crypt).toString()
        } catch (e: IllegalArgumentException) {
            ""
        } catch (e: GeneralSecurityException) {
            ""
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    fun processData(context: Context, data: String, encrypt: Boolean): String {
        // The package name and the encrypt flag go to the native code with the data. FileUtil
        // calls this with true when writing and false when reading.
        return neod(context, context.packageName, data, encrypt, debugCode)
    }

    fun getCheckValue(context: Context, sign: String?): Int {
        return nsti(context, sign, debugCode)
    }

    fun getTimestampToken(context: Context): String {
        val timeStamp = Date()
        // UTC with milliseconds and a literal Z, so the text does not depend on the device's time
        // zone; pft receives this string, not a number.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        df.timeZone = TimeZone.getTimeZone("UTC")
        val date = df.format(timeStamp)
        return pft(context, date, debugCode)
    }

    /**
     * Implemented in the library loaded in init; kept private so callers go through the wrappers
     * above.
     */
    private external fun neod(
        context: Context,
        packageName: String,
        data: String,
        isEncrypt: Boolean,
        debugCode: String
    ): String

    private external fun nsti(context: Context, data: String?, debugCode: String): Int

    private external fun pft(context: Context, dateTime: String, debugCode: String): String
}
