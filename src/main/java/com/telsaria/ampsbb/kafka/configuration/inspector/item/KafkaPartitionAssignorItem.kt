/*
 * Offers partition.assignment.strategy as a string row with a fixed list of choices; the chosen
 * name is wrapped in a StringParameter and the label comes from SpringBundle.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaPartitionAssignorItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<String>(model),
    OptionsTableItem<String> {

    override val propertyKey: String = "partition.assignment.strategy"

    override fun getValueToSet(value: String): AnnotationParameter = StringParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.partition.assignment.strategy")

    /**
     * linkedSetOf keeps insertion order, so callers get range, roundrobin, sticky,
     * cooperative-sticky in that order, and a new set is built on every call.
     */
    override fun getOptions(): LinkedHashSet<String>
        = linkedSetOf("range", "roundrobin", "sticky", "cooperative-sticky")
}
