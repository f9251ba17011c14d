/*
 * Serializable wrapper carrying a list of KafkaConsumer entries as one response.
 */
package com.telsaria.amplicode.mcp.kafka

import kotlinx.serialization.Serializable

@Serializable
class KafkaConsumersResponse(val consumers: List<KafkaConsumer>)
