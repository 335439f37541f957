/*
 * Builds an Ad Manager ad request from the space's segment properties and the prebid results.
 * Successful bids are merged into one key/value map. Both the segment properties and that map are
 * added as custom targeting. In debug mode it also registers the device id as a test device for
 * Mobile Ads.
 */
package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class PrebidResultsToPublisherAdRequestMapper {

    fun map(
        customSegmentProperties: CustomSegmentProperties,
        isDebug: Boolean,
        deviceId: String,
        prebidResults: PrebidResults
    ): AdManagerAdRequest {
        // Bids are merged before the builder is created, so only successful bids' keys reach
        // targeting.
        val bidDictionary = mergeBids(prebidResults)
        return AdManagerAdRequest.Builder()
            .addSegmentProperties(customSegmentProperties.get())
            .addSegmentProperties(bidDictionary)
            .setTestDevice(isDebug, deviceId)
            .build()
    }

    /**
     * Failed bids are dropped. The fold copies each dictionary into one map, so when two bids
     * share a key, the later bid's value wins.
     */
    private fun mergeBids(prebidResults: PrebidResults): HashMap<String, Any> = prebidResults.bids
        .filterIsInstance<SuccessBid>()
        .map { it.bidDictionary }
        .fold(HashMap()) { sum, map -> sum.putAll(map); sum }

    private fun AdManagerAdRequest.Builder.addSegmentProperties(segmentProperties: Map<String, Any>): AdManagerAdRequest.Builder =
        apply {
            // A List value becomes multi-valued targeting under one key. Any other value is sent
            // as its toString text.
            segmentProperties.forEach { (name, value) ->
                if (value is List<*>)
                    @Suppress("UNCHECKED_CAST")
                    addCustomTargeting(name, value as List<String>)
                else
                    addCustomTargeting(name, value.toString())
            }
        }

    /**
     * Leaves the builder unchanged. In debug it sets the process-wide Mobile Ads request
     * configuration instead, so the test id applies to all later requests, not only this one.
     */
    private fun AdManagerAdRequest.Builder.setTestDevice(
        isDebug: Boolean,
        deviceId: String,
    ): AdManagerAdRequest.Builder {

        if (!isDebug) {
            return this
        }

        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(listOf(deviceId)).build()
        )

        return this
    }
}
