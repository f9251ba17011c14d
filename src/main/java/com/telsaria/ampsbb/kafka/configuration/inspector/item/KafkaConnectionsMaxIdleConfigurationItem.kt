/*
 * Exposes the "connections.max.idle.ms" key as an integer inspector row, using the base class to
 * look the value up and to write it under that key.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaConnectionsMaxIdleConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<Int>(model), NumberTableItem.IntegerTableItem {

    override val propertyKey get() = "connections.max.idle.ms"

    /**
     * A new value is written as an IntParameter. On read, a stored value that is not an Integer,
     * such as a String, is shown as null instead.
     */
    override fun getValueToSet(value: Int): AnnotationParameter {
        return IntParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.connections.max.idle.ms")
}
