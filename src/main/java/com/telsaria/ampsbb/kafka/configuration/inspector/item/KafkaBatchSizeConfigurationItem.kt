/*
 * Exposes the Kafka "batch.size" key as an integer inspector row, whose reads and writes both go
 * through the shared base class under that one key.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaBatchSizeConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<Int>(model), NumberTableItem.IntegerTableItem {

    override val propertyKey get() = "batch.size"

    /**
     * Edits are stored as an IntParameter, and on read only a stored value that is a
     * java.lang.Integer is shown; anything else shows as null.
     */
    override fun getValueToSet(value: Int): AnnotationParameter {
        return IntParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.batch.size")
}
