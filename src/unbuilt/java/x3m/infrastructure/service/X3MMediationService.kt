/*
 * Starts the XMediator SDK. initialize suspends until the SDK's start callback fires. It passes
 * settings that list every rewarded, banner and interstitial placement, and it tags the user with
 * the given tags plus one fixed tag.
 */
package x3m.infrastructure.service

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.x3mads.android.xmediator.core.api.XMediatorAds
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import x3m.domain.service.MediationService

class X3MMediationService(
    private val debug: Boolean
) : MediationService {
    private companion object {
        @Deprecated("Deprecated tag")
        const val SIMPLIFIED_TAG = "_x3m_enabled"
    }

    override suspend fun initialize(activity: Activity, appKey: String, userId: String, tags: Set<String>) {
        suspendCancellableCoroutine<Unit> { continuation ->
            XMediatorAds.startWith(
                activity = activity,
                appKey = appKey,
                initSettings = buildInitSettings(
                    userId = userId,
                    tags = tags + SIMPLIFIED_TAG
                )
            ) {
                // Resumes the caller when startup completes. If the caller was cancelled
                // meanwhile, this resume is ignored.
                continuation.resume(Unit)
            }
        }
    }

    private fun buildInitSettings(
        userId: String,
        tags: Set<String>
    ): InitSettings {
        val allPlacements = rewardedPlacements + bannerPlacements + interstitialPlacements
        // The tags are sent as strings under the custom property "tags", together with the user
        // id.
        val userProperties = UserProperties(userId, buildCustomProperties { addStrings("tags", tags) })

        // debug switches on both verbose logging and test mode.
        return InitSettings(
            userProperties = userProperties,
            placementIds = allPlacements,
            appVersion = "19.88.5",
            verbose = debug,
            test = debug
        )
    }
}
