/*
 * Builds the model of Envers' default revision entity for a project. It extends the Hibernate base
 * class chosen by whether changed-entity tracking is enabled, renames the inherited id and
 * timestamp columns, and names the entity RevisionEntity on table revinfo in the configured
 * default schema.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.model.AttributeOverride
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.service.EnversService
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

class DefaultRevisionEntity(project: Project) : EntityModel() {
    init {
        val entityService = EnversService.getInstance(project)
        val enversProperties = entityService.actualEnversProperties

        val parentPsiClassFqn = if (enversProperties.trackEntitiesChanged)
            "org.hibernate.envers.DefaultTrackingModifiedEntitiesRevisionEntity"
        else "org.hibernate.envers.DefaultRevisionEntity"

        val pc = JavaPsiFacade.getInstance(project)
                .findClass(parentPsiClassFqn, GlobalSearchScope.allScope(project))
        // The chosen Hibernate class must be resolvable in the project scope; otherwise the
        // non-null assertion throws.
        parent = EntityPsi.getInstance(pc!!)
        // The id is stored in the rev column, marked not nullable, and timestamp is stored in
        // revtstmp.
        attributeOverrides = linkedSetOf(
                AttributeOverride("id", "rev").apply { isNullable = false },
                AttributeOverride("timestamp", "revtstmp")
        )

        setPersistentEntity(true)
        name = "RevisionEntity"
        className = "RevisionEntity"
        table = "revinfo"
        schema = enversProperties.defaultSchema
    }

    /**
     * The inherited id named "id" is replaced by a copy renamed rev. Its column is resolved with
     * this entity as owner before renaming, so the rev override applies; other ids are kept as
     * they are.
     */
    override fun getIdAttributes(): MutableList<EntityAttribute> {
        val idAttributes = super.getIdAttributes()
        return idAttributes.map { originalId ->
            if ("id" == originalId.name) {
                EntityAttributeModel(originalId).also {
                    it.column = originalId.getColumn(this)
                    it.name = "rev"
                }
            } else {
                originalId
            }
        }.toMutableList()
    }
}
