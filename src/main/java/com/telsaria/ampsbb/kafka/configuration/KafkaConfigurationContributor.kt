/*
 * Adds a "Kafka" category to the configuration popup that holds one action, which creates a Kafka
 * configuration.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.intellij.openapi.actionSystem.AnAction

class KafkaConfigurationContributor : ConfigurationContributor {
    override val category: String = "Kafka"
    override fun getActions(): Collection<AnAction> = listOf(
            CreateKafkaConfigurationAction()
        )
}
