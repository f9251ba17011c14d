/*
 * Base for rows that show one KafkaListener attribute as a Boolean, parallel to the text base.
 * Reads go through the model's boolean lookup under a read lock, and writes go through an undoable
 * write command.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.kafka.configuration.KafkaCodeEditUtils
import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction

abstract class KafkaListenerBooleanItem(model: KafkaListenerInspectorModel) :
    SpringInspectorModelItem<KafkaListenerInspectorModel, Boolean>(model), BooleanTableItem {

    abstract fun getPropertyName(): String

    override fun doGetValue(): Boolean? {
        return runReadAction {
            model.getBooleanAttributeValue(getPropertyName())
        }
    }

    /**
     * The Boolean is written in its text form, so true is passed as "true"; if the method has been
     * deleted, the write does nothing.
     */
    override fun setValue_(value: Boolean?) {
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            val psiElement = model.pointer.element ?: return@Runnable
            KafkaCodeEditUtils.getInstance(psiElement)
                ?.setListenerProperty(psiElement, getPropertyName(), value.toString(), false)
        })
    }
}
