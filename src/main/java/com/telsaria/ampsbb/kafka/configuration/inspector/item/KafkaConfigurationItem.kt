/*
 * Binds one key of a Kafka properties method to an inspector row of value type V. Reads run in a
 * read action, look the key up, and drop any value whose class differs from the V found on the
 * subclass's generic superclass. Writes convert the value with the subclass's getValueToSet and
 * store it under the same key inside a write command.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector.item

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaConfigurationInspectorModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import java.lang.reflect.ParameterizedType

abstract class KafkaConfigurationItem<V : Any>(model: KafkaConfigurationInspectorModel)
    : SpringInspectorModelItem<KafkaConfigurationInspectorModel, V>(model) {

    abstract val propertyKey: String

    abstract fun getValueToSet(value: V): AnnotationParameter

    override fun doGetValue(): V? {
        // Reading PSI needs a read action; an absent key or a value of another type yields null,
        // with the type taken from the V that the subclass declares.
        return runReadAction {
            val value = model.propertiesMethod.getPropertyValue(propertyKey)
            val type = resolveValueType()
            if (type != null && !type.isInstance(value)) null else value as? V
        }
    }

    /**
     * Walks up from the runtime class to the first superclass written as
     * KafkaConfigurationItem<...>. For KafkaConfigurationItem<Int> the result is
     * java.lang.Integer. A type variable yields null, and the erased cast in doGetValue then
     * admits any non-null value.
     */
    private fun resolveValueType(): Class<*>? {
        var c: Class<*>? = javaClass
        while (c != null) {
            val s = c.genericSuperclass
            if (s is ParameterizedType && s.rawType == KafkaConfigurationItem::class.java) {
                return when (val a = s.actualTypeArguments[0]) {
                    is Class<*> -> a
                    is ParameterizedType -> a.rawType as? Class<*>
                    else -> null
                }
            }
            c = c.superclass
        }
        return null
    }

    override fun setValue_(value: V) {
        WriteCommandAction.runWriteCommandAction(project) {
            // If toMutable() returns null, the write command runs but nothing is stored.
            model.propertiesMethod.toMutable()?.setPropertyValue(propertyKey, getValueToSet(value))
        }
    }
}
