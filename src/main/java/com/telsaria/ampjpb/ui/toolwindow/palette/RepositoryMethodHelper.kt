/*
 * Resolves a possibly dotted attribute path against a repository's entity and returns the matching
 * attribute. When the declaring field has a generic type, the attribute's type is re-resolved.
 * Dotted paths first walk through related entities with EntitySuggestionHelper, and the last
 * segment is then looked up on the entity that was reached. The helper is a project-level service
 * obtained through getInstance.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.autocomplete.EntitySuggestionHelper
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiField

@Service(Service.Level.PROJECT)
class RepositoryMethodHelper {

    /**
     * For "customer.address.city", the owner becomes the entity reached through the traversed
     * fields and "city" is looked up on it. A path without a dot looks up the whole string on
     * repositoryEntity. A null owner or an unknown name yields null.
     */
    fun findEntityAttribute(repositoryEntity: PojoBean, attributePath: String): EntityAttribute? {
        var attrOwnerEntity: PojoBean? = repositoryEntity
        val parts = attributePath.split('.')
        if (StringUtil.contains(attributePath, ".")) {
            val traversedFields: Array<String> =
                EntitySuggestionHelper.getTraversedFields(attributePath, parts.toTypedArray())

            attrOwnerEntity = EntitySuggestionHelper.getTargetEntity(
                attrOwnerEntity,
                traversedFields
            )
        }
        val attribute = attrOwnerEntity?.let { owner ->
            owner.getAttribute(parts.last())
        }
        val field = attribute?.psiElement
        val projectionClass = attrOwnerEntity?.psiClass

        // A field declared with a generic type gets the type resolved against the owner entity
        if (field is PsiField && projectionClass != null) {
            val attrType = AttributeUtil.getResolvedGenericAttrType(projectionClass, field)
            if (attrType != null) {
                // attribute is non-null here because field was read from it, and the model carries
                // the resolved type in place of the declared one.
                val entityAttributeModel = EntityAttributeModel(attribute!!)
                entityAttributeModel.type = attrType
                return entityAttributeModel
            }
        }
        return attribute
    }

    companion object {
        /**
         * Returns the single instance that the project's service container holds.
         */
        fun getInstance(project: Project): RepositoryMethodHelper {
            return project.service<RepositoryMethodHelper>()
        }
    }
}
