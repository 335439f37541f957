/*
 * Partner keys matched against the entries of a configuration's prebid extra.
 */
package com.drabenex.ads.google.dfp.prebid

object Prebidders {

    const val APPMONET = "appmonet"
    const val AMAZON_PUBLISHER_SERVICE = "aps"
    const val RICH_AUDIENCE = "richaudience"
}
