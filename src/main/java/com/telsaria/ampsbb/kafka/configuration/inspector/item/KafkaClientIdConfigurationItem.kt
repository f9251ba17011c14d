/*
 * Exposes the "client.id" key as a plain string row, reading and writing it through the base class
 * with no table-item interface of its own.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaClientIdConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<String>(model) {

    override val propertyKey get() = "client.id"

    /**
     * The text is stored as a StringParameter, and any stored value of another type reads back as
     * null.
     */
    override fun getValueToSet(value: String): AnnotationParameter {
        return StringParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.client.id")

}
