package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction

/**
 * Base for one Kafka client property shown in the inspector; each subclass binds a property key to
 * the annotation parameter type used when writing it back.
 */
abstract class KafkaConfigurationItem<V : Any>(model: KafkaConfigurationInspectorModel)
    : SpringInspectorModelItem<KafkaConfigurationInspectorModel, V>(model) {

    abstract val propertyKey: String

    abstract fun getValueToSet(value: V): AnnotationParameter

    override fun doGetValue(): V? {
        // Reading PSI needs a read action; an absent key or a value of another type yields null,
        // and the cast is unchecked for generic V.
        return runReadAction {
            model.propertiesMethod.getPropertyValue(propertyKey) as? V
        }
    }

    override fun setValue_(value: V) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Writes go through a write command so they can be undone; when toMutable() returns
            // null nothing is written.
            model.propertiesMethod.toMutable()?.setPropertyValue(propertyKey, getValueToSet(value))
        }
    }
}
