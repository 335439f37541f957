/*
 * Persists an AdManagerConfiguration as JSON in a SimpleStore under one fixed key, and reads it
 * back. Put maps the domain object to protocol representation classes and serializes them with
 * Gson. Get reads the stored string and, when one is present, parses it and maps the
 * representations back to domain objects. Capping rule triggers and targets are lists in the
 * stored form and sets in the domain, so duplicates collapse on reading.
 */
package com.drabenex.ads.manager.infrastructure

import com.drabenex.ads.core.capping.domain.CappingRule
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.LocalAdManagerConfiguration
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerConfigurationRepresentation
import com.drabenex.ads.manager.infrastructure.protocol.AdSpaceConfigurationRepresentation
import com.drabenex.ads.manager.infrastructure.protocol.CappingRuleRepresentation
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class SimpleStoreAdManagerConfiguration(private val gson: Gson, private val simpleStore: SimpleStore) :
    LocalAdManagerConfiguration {

    /**
     * Returns null both when nothing is stored under KEY and when the stored text fails to parse
     * as JSON.
     */
    override fun get(): AdManagerConfiguration? =
        simpleStore.get(KEY)?.let { toAdManagerConfiguration(it) }

    override fun put(adManagerConfiguration: AdManagerConfiguration) {
        // Overwrites any earlier value under KEY, so only the last configuration put is kept.
        simpleStore.set(KEY, gson.toJson(toRepresentation(adManagerConfiguration)))
    }

    private fun toAdManagerConfiguration(json: String): AdManagerConfiguration? =
        try {
            val representation = gson.fromJson(
                json, AdManagerConfigurationRepresentation::class.java
            )

            AdManagerConfiguration(
                representation.ttl,
                representation?.adSpaceConfigurations?.map { toAdSpaceConfiguration(it) } ?: emptyList(),
                representation?.cappingRules?.map { toCappingRule(it) } ?: emptyList()
            )
        } catch (e: JsonSyntaxException) {
            // Only syntax errors are swallowed here; any other exception from parsing or mapping
            // propagates to the caller of get.
            null
        }

    private fun toRepresentation(configuration: AdManagerConfiguration) =
        AdManagerConfigurationRepresentation(
            configuration.ttl,
            configuration.adSpaceConfigurations.map { toAdSpaceConfigurationRepresentation(it) },
            configuration.cappingRules.map { toCappingRuleRepresentation(it) }
        )

    private fun toCappingRuleRepresentation(rule: CappingRule) =
        CappingRuleRepresentation(
            rule.triggers.toList(),
            rule.targets.toList(),
            rule.amount,
            rule.resetPeriod
        )

    private fun toAdSpaceConfigurationRepresentation(configuration: AdSpaceConfiguration) =
        AdSpaceConfigurationRepresentation(
            configuration.id,
            configuration.server,
            configuration.type,
            configuration.name
        )

    /**
     * The toSet calls drop duplicates, so stored triggers [a, a, b] load as {a, b}.
     */
    private fun toCappingRule(representation: CappingRuleRepresentation) =
        CappingRule(
            representation.triggers.toSet(),
            representation.targets.toSet(),
            representation.amount,
            representation.resetPeriod
        )

    private fun toAdSpaceConfiguration(representation: AdSpaceConfigurationRepresentation) =
        AdSpaceConfiguration(
            representation.name,
            representation.server,
            representation.id,
            representation.type
        )

    companion object {
        // Every instance sharing one SimpleStore reads and writes this same entry.
        private const val KEY = "admanager_config"
    }
}
