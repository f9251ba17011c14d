/*
 * Defines how a JpaAttributeForm is adjusted and when that applies to an entity, with defaults of
 * order 0 and bidirectional true. The hint key ends in the implementer's decapitalized simple
 * name, so a class OneToMany yields a key ending in oneToMany. The extension properties cast named
 * form properties to nullable types.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.intellij.openapi.util.text.StringUtil

interface FormUpdater {
    fun updateForm(form: JpaAttributeForm)

    fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean

    fun getOrder(form: JpaAttributeForm): Int = 0

    fun isBidirectional(): Boolean = true

    fun getHintKey() = "AttributePropertiesPanel.associationType.hint.${StringUtil.decapitalize(this::class.java.simpleName)}"
}

val JpaAttributeForm.cardinality
    get() = getPropertyValue("cardinality") as EntityAttribute.Cardinality?

val JpaAttributeForm.associationType
    get() = getPropertyValue("associationType") as AssociationType?

val JpaAttributeForm.collectionType
    get() = getPropertyValue("collectionType") as Datatypes.CollectionDatatype?
