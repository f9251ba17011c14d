/*
 * Exposes transactional.id as a string row with no list of choices, labelled from SpringBundle and
 * written back as a StringParameter.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaTransactionalConfigurationItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<String>(model) {

    override val propertyKey: String = "transactional.id"

    /**
     * The entered id is wrapped verbatim in a StringParameter.
     */
    override fun getValueToSet(value: String): AnnotationParameter = StringParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.transactional.id")
}
