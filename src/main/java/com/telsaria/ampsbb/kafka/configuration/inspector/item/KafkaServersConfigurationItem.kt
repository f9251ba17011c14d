/*
 * Exposes bootstrap.servers as a string row that, unlike the option-based items here, supplies no
 * list of choices; edits are wrapped in a StringParameter.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaServersConfigurationItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<String>(model) {

    override val propertyKey: String = "bootstrap.servers"

    /**
     * The whole text, including a comma-separated list of several servers, stays one
     * StringParameter.
     */
    override fun getValueToSet(value: String): AnnotationParameter = StringParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.bootstrap.servers")
}
