/*
 * Exposes the "client.dns.lookup" key as a string row in the Kafka configuration inspector, and
 * adds no table-item interface beyond its base class.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaClientDnsConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<String>(model) {

    override val propertyKey get() = "client.dns.lookup"

    /**
     * The edited text is written as a StringParameter, and a stored value that is not a String
     * reads back as null.
     */
    override fun getValueToSet(value: String): AnnotationParameter {
        return StringParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.dns.lookup")

}
