package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.intellij.openapi.util.text.StringUtil

interface FormUpdater {
    fun updateForm(form: JpaAttributeForm)

    fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean

    fun getOrder(form: JpaAttributeForm): Int = 0

    fun isBidirectional(): Boolean = true

    /**
     * The key is built from the implementing class's simple name, decapitalized, so renaming an
     * implementation changes its hint key.
     */
    fun getHintKey() = "AttributePropertiesPanel.associationType.hint.${StringUtil.decapitalize(this::class.java.simpleName)}"
}
