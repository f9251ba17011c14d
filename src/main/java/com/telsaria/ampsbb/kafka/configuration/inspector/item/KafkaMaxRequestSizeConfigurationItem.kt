/*
 * Exposes Kafka's max.request.size as an integer row of the configuration inspector: propertyKey
 * names the property, getName takes its label from SpringBundle, and an edited number is handed
 * back as an IntParameter.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaMaxRequestSizeConfigurationItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<Int>(model),
    NumberTableItem.IntegerTableItem {
    override val propertyKey: String = "max.request.size"

    /**
     * The number is passed through as is, so an entry of 2000 becomes IntParameter(2000).
     */
    override fun getValueToSet(value: Int): AnnotationParameter = IntParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.max.request.size")
}
