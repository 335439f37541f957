/*
 * Derives a test device id from the device's Android id. It hashes that id with MD5 and returns
 * the digest as uppercase hex, or an empty string when the id is missing.
 */
package com.drabenex.ads.core.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class TestDeviceInfo(private val context: Context) {

    fun getDeviceId(): String {
        val ssaid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // An empty or null Android id returns an empty string at once, so nothing is hashed.
        return if (TextUtils.isEmpty(ssaid)) {
            ""
        } else {
            md5(ssaid).uppercase()
        }
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable;
     * the caller then uppercases it.
     */
    private fun md5(input: String): String {
        return try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(input.toByteArray())
            val digest = messageDigest.digest()
            val sb = StringBuilder()
            for (b in digest) {
                // Masking with 0xFF turns a negative byte into 0..255, so it prints as two hex
                // digits rather than sign-extended ones. Padding keeps a single digit two wide:
                // 0x0A gives "0a", not "a".
                sb.append(Integer.toHexString(b.toInt() and 0xFF).let { hex ->
                    if (hex.length < 2) "0$hex" else hex
                })
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }
    }
}
