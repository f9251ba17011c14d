/*
 * Holds the Kafka serialization wizard's state as observable graph properties: the key and value
 * class names drive lists of serializer combo items, and each list drives its selected serializer.
 * Setting keyClass or valClass recomputes its list through the data provider, and the new list
 * then picks the default selection. Top-level extensions copy the class names to and from the
 * project's history service. Others turn the selections into qualified names for consumer template
 * parameters, throwing when a selection is missing.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.kafka.KafkaHistoryService
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version

open class KafkaSerializationWizardModel(
        protected val serializationViewDataProvider: SerializationViewDataProvider,
        override val typesScope: GlobalSearchScope,
        override val serializationClassType: String,

        keyClassInitial: String = "",
        valClassInitial: String = "",
        protected val pg: PropertyGraph = PropertyGraph()
): KafkaTemplateTypesView.Model, KafkaSerializationView.Model {

    /**
     * Lazy properties defer reading the initial names until first access; they must be declared
     * before the serializer lists, whose initializers reference them while registering
     * dependencies.
     */
    final override val keyClass = lazyProperty(keyClassInitial)
    final override val valClass = lazyProperty(valClassInitial)

    /**
     * Recomputed from the new class name whenever keyClass changes; valSerializers does the same
     * for valClass.
     */
    final override val keySerializers = property<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>(emptyList())
            .withDepOn(keyClass, ::createSerializerItemsForClass)

    final override val valSerializers = property<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>(emptyList())
            .withDepOn(valClass, ::createSerializerItemsForClass)

    /**
     * Depends on the list rather than the class name, so a class change first rebuilds the list
     * and then reselects from it.
     */
    override val selectedKeySerializer = property<ComboItem<SimpleClassEditorView.Model, PsiClass>?>(null)
            .withDepOn(keySerializers, ::getBestItemForSelection)

    override val selectedValSerializer = property<ComboItem<SimpleClassEditorView.Model, PsiClass>?>(null)
            .withDepOn(valSerializers, ::getBestItemForSelection)

    private fun <T> property(initial: T) = pg.property(initial)

    private fun <T> lazyProperty(initial: T) = pg.lazyProperty { initial }

    /**
     * Registers update to run with the other property's current value on each change, and returns
     * the receiver so the call chains onto the declaration.
     */
    private fun <T, C> GraphProperty<T>.withDepOn(otherProperty: GraphProperty<C>, update: (C) -> T) =
            this.apply {
                this.dependsOn(otherProperty) {
                    update(otherProperty.get())
                }
            }

    /**
     * Existing serialization classes for the type take precedence, and a single New suggestion
     * appears only when none are found, so the result is never empty.
     */
    private fun createSerializerItemsForClass(classQName: String): List<ComboItem<SimpleClassEditorView.Model, PsiClass>> {
        fun serializerItemsFromExistingClasses() = serializationViewDataProvider.findSerializationClassesForType(classQName).map {
            ComboItem.Regular(it)
        }

        fun newSerializerSuggestion() =
                ComboItem.New(serializationViewDataProvider.createNewSerializerForClass(classQName))

        val existing = serializerItemsFromExistingClasses()
        if (existing.isNotEmpty()) return existing
        return listOf(newSerializerSuggestion())
    }

    // Prefers the suggested new class over existing ones
    private fun getBestItemForSelection(comboItems: List<ComboItem<SimpleClassEditorView.Model, PsiClass>>) =
            comboItems.firstOrNull { it.isNew } ?: comboItems.firstOrNull()

    /**
     * Adds configuration properties on top of the base model; they start empty and do not depend
     * on the key or value classes, and the initial class names use the base defaults.
     */
    class WithConfiguration(
            serializationViewDataProvider: SerializationViewDataProvider,
            typesScope: GlobalSearchScope,
            override val configurationComment: String,
            serializationClassType: String
    ) : KafkaSerializationWizardModel(serializationViewDataProvider, typesScope, serializationClassType), KafkaConfigurationView.Model {
        override var configurations = pg.property<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>(emptyList())
        override var selectedConfiguration = pg.property<ComboItem<SimpleClassEditorView.Model, PsiClass>?>(null)

        // A getter, so each access asks the provider for a new class model.
        override val newConfigurationModel get() = serializationViewDataProvider.createNewClassModel("KafkaConfiguration")
    }
}

/**
 * Stores only the class names; setValuesFromHistory below reads them back, which in turn rebuilds
 * both serializer lists.
 */
fun KafkaSerializationWizardModel.saveValuesToHistory(project: Project) {
    with(KafkaHistoryService.getInstance(project)) {
        with(state.kafkaTemplateHistory) {
            keyClass = this@saveValuesToHistory.keyClass.get()
            valClass = this@saveValuesToHistory.valClass.get()
        }
    }
}

fun KafkaSerializationWizardModel.setValuesFromHistory(project: Project) {
    with(KafkaHistoryService.getInstance(project)) {
        with(state.kafkaTemplateHistory) {
            this@setValuesFromHistory.keyClass.set(this.keyClass)
            this@setValuesFromHistory.valClass.set(this.valClass)
        }
    }
}

/**
 * The editor-model side yields getClassQName and the PsiClass side its qualifiedName; no
 * selection, or a class without a qualified name, throws IllegalStateException naming Key or
 * Value.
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
 * Throws through the serializer getters unless both serializers are selected.
 */
fun KafkaSerializationWizardModel.toConsumerTemplatesFactoryParams(springKafkaVersion: Version): ConsumerTemplatesFactory.Params =
        ConsumerTemplatesFactory.Params.Impl(springKafkaVersion, keyClass.get(), valClass.get(), getKeySerializationClass(), getValSerializationClass())
