/*
 * Carries one batch of events together with the user and IDE details they share.
 */
package com.telsaria.amplicode.analytics.impl

data class MetricsRequest(
        val userId: String,
        val environment: String,
        val ideEdition: String,
        val ideVersion: String,
        val pluginVersion: String?,
        val commonTags: Map<String, String?>,
        val events: List<MetricsEvent>
) {
    /**
     * Unlike the request's commonTags, an event's tags cannot hold null values.
     */
    data class MetricsEvent(
            val key: String,
            val timeUtcMilli: Long,
            val sessionId: String?,
            val tags: Map<String, String>,
            )
}
