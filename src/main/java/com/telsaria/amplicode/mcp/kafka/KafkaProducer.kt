/*
 * Serializable record of a Kafka producer's single topic name, with a nullable project path and
 * expression offset.
 */
package com.telsaria.amplicode.mcp.kafka

import kotlinx.serialization.Serializable

@Serializable
class KafkaProducer(val topicName: String, val pathInProject: String?, val expressionOffset: Int?)
