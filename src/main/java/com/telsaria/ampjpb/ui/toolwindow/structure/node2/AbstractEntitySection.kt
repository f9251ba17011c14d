/*
 * Tree node for one entity class, wrapping its PsiClass as the node value. Its children are a
 * ReferenceToSection, plus a ReferencedBySection only while the entity is valid. Presentation,
 * validity, equality and canRepresent are all based on the wrapped EntityPsi.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

import java.util.Objects

abstract class AbstractEntitySection(
    myProject: Project,
    val entity: EntityPsi
) : HSection<PsiClass>(myProject, entity.psiClass) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val result = mutableListOf<AbstractTreeNode<*>>(
            ReferenceToSection(myProject, entity)
        )
        // ReferencedBySection is built from the live psiClass, so it is added only for a valid
        // entity. ReferenceToSection is always present.
        if (entity.isValid) {
            val psiClass = entity.psiClass
            result.add(ReferencedBySection(myProject, psiClass))
        }
        return result
    }

    override fun update(presentation: PresentationData) {
        // An invalid entity leaves the presentation unchanged.
        if (isValid()) {
            presentation.presentableText = entity.className
            // The cast requires that the EntityPsi passed in is also an Entity.
            val icon = JpbUiUtil.getIconForEntity(entity as Entity)
            presentation.setIcon(icon)
            // Written to templatePresentation, not to the presentation parameter. For example,
            // package a.b is shown as " (a.b)".
            templatePresentation.locationString = " (" + entity.packageName + ")"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same class means two different subclasses wrapping the same entity
        // are never equal.
        if (other == null || javaClass != other.javaClass) return false
        // Both the base equality and the entity must match. hashCode combines the same two parts,
        // so equal nodes hash alike.
        if (!super.equals(other)) return false
        other as AbstractEntitySection
        return entity == other.entity
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), entity)
    }

    override fun isValid(): Boolean {
        return entity.isValid
    }

    override fun canRepresent(element: Any?): Boolean {
        val entityClass = value ?: return false
        val file = getVirtualFile(element)
        val containingFile = entityClass.containingFile

        // Matches when the element is the entity's file or the directory containing it, so
        // selecting a package folder matches every entity node inside it. Anything else is decided
        // by the base class.
        return if (file != null && (containingFile.virtualFile == file || containingFile.containingDirectory.virtualFile == file)) {
            true
        } else super.canRepresent(element)
    }

    private fun getVirtualFile(element: Any?): VirtualFile? {
        // Only a PsiDirectory or a VirtualFile yields a file. Other elements give null and are
        // left to super.canRepresent.
        return when (element) {
            is PsiDirectory -> element.virtualFile
            is VirtualFile -> element
            else -> null
        }
    }
}
