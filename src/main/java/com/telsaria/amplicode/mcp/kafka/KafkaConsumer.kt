/*
 * Serializable record of a Kafka consumer's topics, with a nullable project path and method
 * offset.
 */
package com.telsaria.amplicode.mcp.kafka

import kotlinx.serialization.Serializable

@Serializable
class KafkaConsumer(
    val topics: List<String>,
    val pathInProject: String?,
    val methodOffset: Int?,
)
