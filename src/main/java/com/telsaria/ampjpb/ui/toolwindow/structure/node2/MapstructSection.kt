/*
 * Tree section listing the MapStruct mappers that relate to one entity class. It holds the entity
 * through a smart pointer. Each time children are computed, it resolves the pointer and queries
 * every mapper in the entity's resolve scope. Each mapper is wrapped in MapStructMapper and kept
 * only if it relates to the entity's type, and each kept mapper is shown as a
 * MapstructClassTreeNode.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructMapper
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

/**
 * Section listing the MapStruct mappers related to the given entity class.
 */
class MapstructSection(
        project: Project,
        entityPsiClass: PsiClass,
        title: String = MainResourceBundle.message("mapstruct.mappers")
) : HStringSection(project, title, AllIcons.Actions.Diff) {

    /**
     * A smart pointer lets the section find the class again after the PSI is reparsed, where a
     * stored PsiClass could become invalid.
     */
    private val entityPsiClassRef: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(entityPsiClass)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // If the class was deleted or cannot be restored, the section shows no children.
        val entityPsiClass = entityPsiClassRef.element ?: return emptyList()
        val entityPsiType = entityPsiClass.toPsiType()

        // The search is run again on every child computation, and nothing is cached in this class.
        return MapStructSearch.getInstance(project)
                .queryMapStructMappers(entityPsiClass.resolveScope)
                .map { MapStructMapper(it) }
                .filter { it.isRelatesToType(entityPsiType) }
                .map { MapstructClassTreeNode(project, it.mapperPsiClass) }
                .toList()
    }
}
