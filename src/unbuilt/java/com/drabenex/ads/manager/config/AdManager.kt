/*
 * Holds dependencies that are given once to configure, and uses them to build a chain of
 * AdManagerConfigurations. A remote source is wrapped by a disk layer that shares the local
 * configuration. That is wrapped by a layer given a millisecond clock, and then by a layer holding
 * a default configuration. The result is handed, with the local configuration, to
 * SyncAdManagerConfigurations. Configure must run exactly once before
 * createSyncAdManagerConfiguration, because that method reads the lateinit fields. Building the
 * chain also points invalidateCache at the clock layer's invalidate.
 */
package com.drabenex.ads.manager.config

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfigurations
import com.drabenex.ads.manager.domain.AdManagerConfigurationsOnFailure
import com.drabenex.ads.manager.domain.CachedAdManagerConfigurations
import com.drabenex.ads.manager.domain.DiskCacheAdManagerConfigurations
import com.drabenex.ads.manager.domain.LocalAdManagerConfiguration
import com.drabenex.ads.manager.domain.SyncAdManagerConfigurations
import com.drabenex.ads.manager.infrastructure.AdManagerRequestConfiguration
import com.drabenex.ads.manager.infrastructure.RemoteAdManagerConfigurations
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerRetrofitClient

class AdManager {

    /**
     * Set on the first configure call, so any second call throws a RuntimeException and leaves the
     * stored dependencies unchanged.
     */
    private var moduleConfigured = false

    /**
     * Unset until a chain is built, so reading it earlier throws
     * UninitializedPropertyAccessException. Each build replaces it, so it only reaches the most
     * recently built chain.
     */
    lateinit var invalidateCache: () -> Unit

    private lateinit var requestConfig: () -> AdManagerRequestConfiguration
    private lateinit var adManagerRetrofitClient: AdManagerRetrofitClient
    private lateinit var localAdManagerConfiguration: LocalAdManagerConfiguration
    /**
     * Kept as a function and invoked once per built chain, so each chain receives the value it
     * yields at build time.
     */
    private lateinit var defaultAdManagerConfiguration: () -> AdManagerConfiguration


    fun configure(
        adManagerRetrofitClient: AdManagerRetrofitClient,
        requestConfig: () -> AdManagerRequestConfiguration,
        localAdManagerConfiguration: LocalAdManagerConfiguration,
        defaultAdManagerConfiguration: () -> AdManagerConfiguration
    ) {
        when {
            moduleConfigured ->
                throw RuntimeException("Ads module already configured")
            else -> {
                moduleConfigured = true
                this.adManagerRetrofitClient = adManagerRetrofitClient
                this.requestConfig = requestConfig
                this.localAdManagerConfiguration = localAdManagerConfiguration
                this.defaultAdManagerConfiguration = defaultAdManagerConfiguration
            }
        }
    }

    fun createSyncAdManagerConfiguration(): SyncAdManagerConfigurations {
        val configurations = createAdManagerConfigurations()
        return SyncAdManagerConfigurations(configurations, localAdManagerConfiguration)
    }

    private fun createAdManagerConfigurations(): AdManagerConfigurations {
        val remoteConfigurations = RemoteAdManagerConfigurations(adManagerRetrofitClient, requestConfig)

        val diskConfigurations =
            DiskCacheAdManagerConfigurations(
                remoteConfigurations,
                localAdManagerConfiguration
            )

        val cachedConfigurations =
            CachedAdManagerConfigurations(
                diskConfigurations,
                { System.currentTimeMillis() }
            )

        invalidateCache = { cachedConfigurations.invalidate() }

        return AdManagerConfigurationsOnFailure(
            cachedConfigurations,
            defaultAdManagerConfiguration()
        )
    }

}
