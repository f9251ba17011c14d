@file:JvmName("KafkaSerializationWizardModelKt")

package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.kafka.KafkaHistoryService
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiClass

fun KafkaSerializationWizardModel.saveValuesToHistory(project: Project) {
    with(KafkaHistoryService.getInstance(project)) {
        with(state.kafkaTemplateHistory) {
            keyClass = this@saveValuesToHistory.keyClass.get()
            valClass = this@saveValuesToHistory.valClass.get()
        }
    }
}

/**
 * Setting keyClass and valClass triggers the graph, so the serializer lists and selections are
 * rebuilt from the stored classes.
 */
fun KafkaSerializationWizardModel.setValuesFromHistory(project: Project) {
    with(KafkaHistoryService.getInstance(project)) {
        with(state.kafkaTemplateHistory) {
            this@setValuesFromHistory.keyClass.set(this.keyClass)
            this@setValuesFromHistory.valClass.set(this.valClass)
        }
    }
}

/**
 * Turns the selected serializer into a class name: for a new one, its model's classQName, and for
 * an existing one, its qualified name. Throws if nothing is selected or the existing class has no
 * qualified name.
 */
private fun getSerializationClass(prop: GraphProperty<ComboItem<SimpleClassEditorView.Model, PsiClass>?>, isKey: Boolean): String {
    val type by lazy { if (isKey) "Key" else "Value" }
    return prop.get()?.map({ it.getClassQName() }) {
        it.qualifiedName ?: error("$type serialization class must have qualified name")
    } ?: error("$type serialization class must be selected")
}

fun KafkaSerializationWizardModel.getKeySerializationClass() =
        getSerializationClass(selectedKeySerializer, true)

fun KafkaSerializationWizardModel.getValSerializationClass() =
        getSerializationClass(selectedValSerializer, false)

/**
 * Throws like getKeySerializationClass when either serializer is missing.
 */
fun KafkaSerializationWizardModel.toConsumerTemplatesFactoryParams(springKafkaVersion: Version): ConsumerTemplatesFactory.Params =
        ConsumerTemplatesFactory.Params.Impl(springKafkaVersion, keyClass.get(), valClass.get(), getKeySerializationClass(), getValSerializationClass())
