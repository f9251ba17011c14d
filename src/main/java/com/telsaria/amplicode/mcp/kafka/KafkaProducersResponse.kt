/*
 * Wraps a list of Kafka producers into one serializable response object.
 */
package com.telsaria.amplicode.mcp.kafka

import kotlinx.serialization.Serializable

@Serializable
class KafkaProducersResponse(val producers: List<KafkaProducer>)
