/*
 * Exposes the "enable.auto.commit" key as a boolean inspector row, with the base class doing the
 * lookup and the write under that key.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaEnableAutoCommitConfigurationItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<Boolean>(model), BooleanTableItem {

    override val propertyKey get() = "enable.auto.commit"

    /**
     * The flag is written as a BooleanParameter. If the stored value is instead a String such as
     * "true", the Boolean instance check fails and the row reads null.
     */
    override fun getValueToSet(value: Boolean): AnnotationParameter {
        return BooleanParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.enable.auto.commit")

}
