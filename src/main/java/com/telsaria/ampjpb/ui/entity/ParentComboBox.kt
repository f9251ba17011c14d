/*
 * Offers project entities as parent choices, with a null choice allowed. The constructor loads the
 * list for the given entity type, and updateItems reloads it when the type changes. The entities
 * come from EntitySearch's wrapped entities, filtered by a predicate that subclasses can change by
 * overriding getParentEntities.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.Entity.EntityType
import com.intellij.openapi.project.Project

/**
 * Combo box to select parent entities
 *
 */
open class ParentComboBox(project: Project, entityType: EntityType = EntityType.PERSISTENT) :
    JpaEntityComboBox(project) {

    init {
        isAvailableNull = true

        val parentEntities = getParentEntities(entityType)
        setItems(parentEntities, true)
    }

    fun updateItems(entityType: EntityType) {
        val previousSelection = selectedItem as? Entity

        val parentEntities = getParentEntities(entityType)
        setItems(parentEntities)

        // The old entity is reselected only if the new list still contains it; otherwise setItems
        // decides the selection.
        if (previousSelection != null && parentEntities.contains(previousSelection)) {
            selectEntity(previousSelection)
        }
    }

    protected open fun getParentEntities(entityType: EntityType): List<Entity> {
        // An embeddable child accepts only entities that are both mapped superclasses and
        // embeddable. Any other type accepts only non-embeddable entities.
        return if (entityType == EntityType.EMBEDDABLE) {
            getFilteredEntities { entity: Entity -> entity.isMappedSuperclass && entity.isEmbeddable }
        } else {
            getFilteredEntities { entity: Entity -> !entity.isEmbeddable }
        }
    }

    protected fun getFilteredEntities(filter: (entity: Entity) -> Boolean): List<Entity> {
        return EntitySearch.getInstance(project).allWrapEntities.filter(filter)
    }
}
