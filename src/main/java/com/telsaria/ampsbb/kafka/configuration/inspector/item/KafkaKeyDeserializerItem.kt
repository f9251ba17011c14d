/*
 * Exposes the "key.deserializer" key as a class-name row with a list of choices. The value is kept
 * as a String but written as a class reference.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.FqnAttributeItem
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

import java.util.LinkedHashSet

class KafkaKeyDeserializerItem(model: KafkaConfigurationInspectorModel) :
        KafkaConfigurationItem<String>(model), FqnAttributeItem, OptionsTableItem<String> {

    override val propertyKey get() = "key.deserializer"

    /**
     * The fully qualified name is written as a ClassParameter rather than a StringParameter, even
     * though the row's value type is String.
     */
    override fun getValueToSet(value: String): AnnotationParameter {
        return ClassParameter(value)
    }

    override fun getName() = SpringBundle.message("spring.kafka.key.deserializer")

    /**
     * Asks InheritorClassesSearch for inheritors of Kafka's Deserializer interface. The
     * LinkedHashSet holds no duplicates and keeps the order in which the names were added.
     */
    override fun getOptions(): LinkedHashSet<String> {
        return InheritorClassesSearch.getInstance(project).findInheritors("org.apache.kafka.common.serialization.Deserializer")
    }
}
