/*
 * Produces the Column annotation from the shared column parameters, and it also supplies a name
 * constant that can be read from a model attribute or from a source field.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember

class JpaColumnAnnotation(project: Project) : JpaAbstractColumnAnnotation(project, JpaAttributeAnnotation.Column) {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        // Class-typed attributes are rejected. For entity types only non-embeddable ones qualify,
        // and all other types pass once insertCondition holds.
        if (insertCondition(attribute, entity) && !attribute.isClass) {
            val type = attribute.type
            if (type is Entity) {
                return !type.isEmbeddable
            }
            return true
        }
        return false
    }

    override fun getConstantAttributes(): Map<String, Pair<(@JvmSuppressWildcards EntityAttribute) -> String?, (@JvmSuppressWildcards PsiField) -> String?>> {
        val cacheProvider = EntityAttributeCacheProvider.getInstance(project)
        val result = LinkedHashMap<String, Pair<(EntityAttribute) -> String?, (PsiField) -> String?>>()
        // Both readers return an empty string instead of null: the attribute's column, or the
        // field's column name from the cache provider. The PsiMember cast always holds because
        // PsiField extends PsiMember.
        result["name"] = Pair({ attr -> attr.column ?: "" }, { f -> cacheProvider.getColumnNameValue(f as PsiMember) ?: "" })
        return result
    }
}
