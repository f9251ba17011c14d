/*
 * Wraps one @KafkaListener method for the Spring inspector. It holds a smart pointer to the
 * method, builds the property rows that describe it, and gives those rows two lookups for a named
 * attribute of the method's KafkaListener annotation. Each row gets this model and goes back
 * through the pointer on every read or write, so rows keep working after the file is edited and
 * reparsed. Once the method is deleted, the pointer yields null and every lookup returns null.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaIsIdGroupItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerAutoStartupItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerBatchItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerClientIdPrefixItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerConcurrencyPrefixItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerContainerFactoryItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerContainerGroupItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerContentTypeConverterItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerErrorHandlerItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerFilterItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerGroupIdItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerIdItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerInfoItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerTopicPatternItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaListenerTopicsItem
import com.telsaria.ampsbb.kafka.consumer.inspector.item.KafkaSplitIterablesItem
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

/**
 * The method is used only at construction; after that the model reaches it through the pointer
 * alone.
 */
class KafkaListenerInspectorModel(listenerMethod: PsiMethod) : SpringInspectorModel {
    /**
     * Public so the item classes can reach the method when they write changes; element becomes
     * null once the method no longer exists.
     */
    val pointer: SmartPsiElementPointer<PsiMethod> = listenerMethod.createSmartPointer()

    /**
     * Builds a fresh list of sixteen rows on each call, all bound to this model.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return listOf(
            KafkaListenerIdItem(this),
            KafkaListenerContainerFactoryItem(this),
            KafkaListenerTopicsItem(this),
            KafkaListenerTopicPatternItem(this),
            KafkaListenerContainerGroupItem(this),
            KafkaListenerErrorHandlerItem(this),
            KafkaListenerGroupIdItem(this),
            KafkaIsIdGroupItem(this),
            KafkaSplitIterablesItem(this),
            KafkaListenerClientIdPrefixItem(this),
            KafkaListenerConcurrencyPrefixItem(this),
            KafkaListenerAutoStartupItem(this),
            KafkaListenerContentTypeConverterItem(this),
            KafkaListenerBatchItem(this),
            KafkaListenerFilterItem(this),
            KafkaListenerInfoItem(this)
        )
    }

    /**
     * Fixed title and icon, the same whichever method is wrapped.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation("Kafka Listener", "", SpringIcons.MessageQueues.nodeIcon)
    }

    override fun getPsiElement(): PsiMethod? {
        return pointer.element
    }

    /**
     * Returns an attribute only if it is declared on the annotation itself; a missing method,
     * missing annotation or omitted attribute gives null. The call reads PSI, so it needs a read
     * lock, which the items take with runReadAction.
     */
    fun getStringAttributeValue(attributeName: String): String? {
        return pointer.element?.getAnnotation("org.springframework.kafka.annotation.KafkaListener")
            ?.let { AnnotationUtil.getDeclaredStringAttributeValue(it, attributeName) }
    }

    /**
     * Same lookup as the string variant, resolved by AnnotationUtil to a Boolean; null when the
     * method or annotation is gone.
     */
    fun getBooleanAttributeValue(attributeName: String): Boolean? {
        return pointer.element?.getAnnotation("org.springframework.kafka.annotation.KafkaListener")
            ?.let { AnnotationUtil.getBooleanAttributeValue(it, attributeName) }
    }
}
