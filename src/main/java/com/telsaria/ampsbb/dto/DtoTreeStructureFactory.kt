/*
 * Produces a project tree structure whose root is a DtoNode for the given UAST class; the
 * anonymous subclass captures uClass, so createRoot only needs the project and view settings it
 * receives.
 */
package com.telsaria.ampsbb.dto

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.AbstractProjectTreeStructure
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

object DtoTreeStructureFactory {
    fun createDtoTreeStructure(
        project: Project,
        uClass: UClass
    ): AbstractProjectTreeStructure {
        return object : AbstractProjectTreeStructure(project) {
            override fun createRoot(project: Project, settings: ViewSettings): DtoNode {
                return DtoNode(project, uClass, settings)
            }
        }
    }
}
