/*
 * Base for rows that show one KafkaListener attribute as text. Subclasses name the attribute, and
 * this class reads it under a read lock and writes it in an undoable write command.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.kafka.configuration.KafkaCodeEditUtils
import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction

abstract class KafkaListenerAnnotationItem(model: KafkaListenerInspectorModel) :
    SpringInspectorModelItem<KafkaListenerInspectorModel, String>(model) {

    abstract fun getPropertyName(): String

    override fun doGetValue(): String? {
        return runReadAction {
            model.getStringAttributeValue(getPropertyName())
        }
    }

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            // If the method was deleted after the row was built, the write does nothing; a null
            // value is passed on unchanged.
            val psiElement = model.pointer.element ?: return@Runnable
            KafkaCodeEditUtils.getInstance(psiElement)
                ?.setListenerProperty(psiElement, getPropertyName(), value)
        })
    }
}
