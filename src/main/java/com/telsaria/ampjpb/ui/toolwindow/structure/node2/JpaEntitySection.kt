/*
 * Builds the child sections shown under a JPA entity node. It starts from the children supplied by
 * AbstractEntitySection and appends sections in this order: a repositories section when Spring
 * Data is available, a DTO section, and a MapStruct section when MapStruct is available.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/**
 * [AbstractEntitySection] implementation to represent IntelliJ IDEA PSI class with JPA entity.
 */
class JpaEntitySection(
        myProject: Project,
        entity: EntityPsi,
        val scanned: Boolean = false
) : AbstractEntitySection(myProject, entity) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val result = super.getChildrenImpl().toMutableList()

        // Embeddable entities never get a repositories section, even when the Spring Data
        // Repository class is on the project libraries.
        if (HProjectUtils.isClassAvailableInLibraries(project, "org.springframework.data.repository.Repository")
                && !entity.isEmbeddable) {
            result += RepositoriesSection(myProject, entity.fqn)
        }

        result += DtosSection(myProject, entity.fqn)

        val entityPsiClass = entity.psiClass
        // The check uses the entity class's resolve scope, so a module without MapStruct gets no
        // mappers section.
        if (MapStructUtil.isMapStructAvailable(project, entityPsiClass.resolveScope)) {
            result += MapstructSection(myProject, entityPsiClass)
        }

        return result
    }
}
