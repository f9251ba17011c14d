/*
 * Presents session.timeout.ms as an integer inspector row: propertyKey names the Kafka property,
 * getName pulls the label from SpringBundle, and getValueToSet wraps the edited number.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaSessionTimeoutConfigurationItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<Int>(model),
    NumberTableItem.IntegerTableItem {
    override val propertyKey: String = "session.timeout.ms"

    /**
     * The number goes into IntParameter as entered, so 45000 yields IntParameter(45000).
     */
    override fun getValueToSet(value: Int): AnnotationParameter = IntParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.session.timeout.ms")
}
