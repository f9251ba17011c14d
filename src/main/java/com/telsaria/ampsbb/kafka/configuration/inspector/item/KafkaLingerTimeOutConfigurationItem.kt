/*
 * Exposes the "linger.ms" key as an integer inspector row, with the base class looking the value
 * up and writing it under that key.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaLingerTimeOutConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<Int>(model), NumberTableItem.IntegerTableItem {

    override val propertyKey get() = "linger.ms"

    /**
     * The value is written as an IntParameter. A stored value that is not a java.lang.Integer
     * fails the base class's type check and reads as null.
     */
    override fun getValueToSet(value: Int): AnnotationParameter {
        return IntParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.linger.ms")
}
