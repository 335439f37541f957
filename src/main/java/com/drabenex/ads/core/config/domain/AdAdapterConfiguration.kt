package com.drabenex.ads.core.config.domain

/**
 * The settings of one ad adapter; extras holds its named parameters, such as "prebid".
 */
data class AdAdapterConfiguration(val extras: Map<String, String>) {

    fun getRequiredExtraParam(name: String): String =
        extras[name] ?: throw IllegalArgumentException("Missing required extra param: $name")

    fun containsExtraParam(name: String): Boolean = extras.containsKey(name)
}
