/*
 * Builds the ad space objects handed out for named placements. Embedded requests become
 * X3MEmbeddedAdSpaceFake instances bound to the target view group. Fullscreen requests become
 * X3MFullscreenAdSpaceFake instances, which pick their ad kind from the space name. Both receive
 * the config's custom tracking properties plus the space name as ad_space_name.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.space.AdProvider
import java.lang.ref.WeakReference

class X3MAdProvider : AdProvider {

    override fun embedded(
        targetConfig: EmbeddedAdTargetConfig,
        adSpaceName: String
    ): AdSpace {
        val customTrackingProperties = targetConfig.customTrackingProperties +
                CustomTrackingProperties.from { mapOf("ad_space_name" to adSpaceName) }
        return X3MEmbeddedAdSpaceFake(
            adSpaceName,
            targetConfig.targetViewGroup,
            customTrackingProperties
        )
    }

    override fun fullscreen(
        targetConfig: FullscreenAdTargetConfig,
        adSpaceName: String
    ): AdSpace {
        val customTrackingProperties = targetConfig.customTrackingProperties +
                CustomTrackingProperties.from { mapOf("ad_space_name" to adSpaceName) }

        // The lifecycle owner is wrapped weakly here, so the space itself holds no strong
        // reference to it; the same reference is passed on to the X3MWrapper show calls.
        return X3MFullscreenAdSpaceFake(
            adSpaceName,
            lifecycleOwner = WeakReference(targetConfig.lifecycleOwner),
            appProperties = customTrackingProperties,
            activity = targetConfig.activity
        )
    }

}
