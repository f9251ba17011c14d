/*
 * Exposes two shared SpringIcons entries under Kafka-specific names: the logo and the listener
 * icon.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampsbb.util.SpringIcons

import javax.swing.Icon

object KafkaIcons {
    val kafkaBlackLogo: Icon = SpringIcons.MessageQueues.kafka
    val listenerIcon: Icon = SpringIcons.Events.listenerIcon
}
