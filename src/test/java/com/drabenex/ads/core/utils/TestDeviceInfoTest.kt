/*
 * Writes the Android ID into Robolectric's secure settings, then reads TestDeviceInfo.getDeviceId.
 * A present id yields an upper-case hex digest, while a null or an empty id yields an empty
 * string.
 */
package com.drabenex.ads.core.utils

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TestDeviceInfoTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each call overwrites the setting, so one test can query several ids in turn.
     */
    private fun deviceIdFor(androidId: String?): String {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        return TestDeviceInfo(context).getDeviceId()
    }

    @Test
    fun deviceIdIsTheUpperCaseMd5OfTheAndroidId() {
        assertEquals("CF95DC53F383F9A836FD749F3EF439CD", deviceIdFor("9774d56d682e549c"))
    }

    @Test
    fun noAndroidIdGivesNoDeviceId() {
        assertEquals("", deviceIdFor(null))
        assertEquals("", deviceIdFor(""))
    }
}
