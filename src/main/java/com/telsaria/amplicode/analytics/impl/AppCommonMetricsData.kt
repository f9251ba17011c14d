/*
 * Bundles the user, plugin, IDE and operating system details into one immutable value, in which
 * only pluginVersion may be null.
 */
package com.telsaria.amplicode.analytics.impl

internal data class AppCommonMetricsData(
    val userId: String,
    val pluginVersion: String?,
    val environment: String,
    val ideEdition: String,
    val ideVersion: String,
    val isEap: Boolean,
    val isInternal: Boolean,
    val productName: String,
    val osNameAndVersion: String
)
