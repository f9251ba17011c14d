/*
 * Holds one attribute row when an entity is created from a POJO, backed by the PSI field when
 * there is one and otherwise by a blank EntityAttributeModel.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.projection.AbstractAttributeNodeModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel
import com.intellij.psi.PsiField

class PojoAttributeNodeModel(val psiField: PsiField?) :
    AbstractAttributeNodeModel(if (psiField != null) EntityAttributePsi(psiField) else EntityAttributeModel()) {

    var attributeType: EntityFromPojoAttributeType? = null
    var existingClass: Entity? = null
    /**
     * Set from existingClass during construction, while that field is still null, so it starts
     * null and does not follow later assignments to existingClass.
     */
    override var existingClassFqn: String? = existingClass?.fqn
    var idAttributes: List<PsiField> = mutableListOf()
    var isNewId: Boolean = false
    var parent: Entity? = null
    var propertiesPanel: JpaAttributePropertiesPanel? = null
    var inverseAttribute: EntityAttribute? = null
}
