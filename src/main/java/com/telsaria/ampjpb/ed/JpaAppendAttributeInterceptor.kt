/*
 * Before an attribute is appended to an entity, switches to-one associations to lazy fetching when
 * the project setting useLazyOnToOneAssociations is enabled. The inverse side of a one-to-one
 * association, meaning one with mappedBy set, keeps its fetch type.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.AppendAttributeInterceptor
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.intellij.psi.PsiClass

class JpaAppendAttributeInterceptor : AppendAttributeInterceptor() {
    override fun beforeAppend(entity: Entity, aClass: PsiClass, attribute: EntityAttribute, offsetPosition: Int) {
        if (!JpaPluginProjectConfig.getInstance(aClass.project).state.useLazyOnToOneAssociations) {
            return
        }

        // Attributes that are not EntityAttributeModel, and those with no cardinality, are left
        // untouched.
        val model = attribute as? EntityAttributeModel ?: return
        val attrCardinality = model.cardinality
        if (attrCardinality != null && !attrCardinality.isToMany) {
            // A to-one cardinality other than ONE_TO_ONE becomes LAZY even when mappedBy is set. A
            // ONE_TO_ONE with mappedBy set is skipped.
            if (model.mappedBy == null || attrCardinality != EntityAttribute.Cardinality.ONE_TO_ONE) {
                model.fetchType = EntityAttribute.FetchType.LAZY
            }
        }
    }
}
