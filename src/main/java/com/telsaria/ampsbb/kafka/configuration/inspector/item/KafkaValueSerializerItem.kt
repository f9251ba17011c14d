/*
 * Lets the inspector set value.serializer as a class: getOptions lists candidates found as
 * inheritors of Kafka's Serializer interface, and getValueToSet wraps the chosen name in a
 * ClassParameter rather than a StringParameter.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.FqnAttributeItem
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaValueSerializerItem(model: KafkaConfigurationInspectorModel) :
    KafkaConfigurationItem<String>(model),
    FqnAttributeItem,
    OptionsTableItem<String> {

    override val propertyKey: String = "value.serializer"

    /**
     * The chosen class name is passed to ClassParameter unchanged.
     */
    override fun getValueToSet(value: String): AnnotationParameter = ClassParameter(value)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.value.serializer")

    /**
     * A fresh inheritor search is made through InheritorClassesSearch.getInstance(project) each
     * time options are requested, keyed on the fully qualified Serializer interface name.
     */
    override fun getOptions(): LinkedHashSet<String>
        = InheritorClassesSearch
            .getInstance(project)
            .findInheritors("org.apache.kafka.common.serialization.Serializer")
}
