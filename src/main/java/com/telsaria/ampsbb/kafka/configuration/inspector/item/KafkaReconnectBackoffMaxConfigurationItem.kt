/*
 * Presents reconnect.backoff.max.ms as an integer inspector row, pairing the property name in
 * propertyKey with a SpringBundle label and wrapping edited numbers as IntParameter values.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaReconnectBackoffMaxConfigurationItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<Int>(model),
    NumberTableItem.IntegerTableItem {
    override val propertyKey: String = "reconnect.backoff.max.ms"

    /**
     * The value is kept unchanged, so 1000 becomes IntParameter(1000), and no bound against the
     * plain reconnect backoff item is checked here.
     */
    override fun getValueToSet(value: Int): AnnotationParameter = IntParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.reconnect.backoff.max.ms")
}
