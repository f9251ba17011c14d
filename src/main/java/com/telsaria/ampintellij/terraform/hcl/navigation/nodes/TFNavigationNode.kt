/*
 * Base of every node in the navigation tree. It routes the platform's update call to doUpdate,
 * narrows children to other navigation nodes, and decides file membership from the node's value. A
 * node whose value is a PSI element claims the file that element sits in. Empty carries a plain
 * string and claims no file.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleTextAttributes

/**
 * A node of the Terraform navigation tree. External nodes come from another configuration (a
 * module's source) and get their own background in the view.
 */
abstract class TFNavigationNode<T : Any>(
    project: Project,
    value: T,
    viewSettings: ViewSettings,
    val external: Boolean
) : ProjectViewNode<T>(project, value, viewSettings) {

    /**
     * Fills the node's label and icon.
     */
    abstract fun doUpdate(presentation: PresentationData)

    /**
     * Subclasses fill the presentation only through doUpdate.
     */
    override fun update(presentation: PresentationData) {
        doUpdate(presentation)
    }

    /**
     * Children are always navigation nodes, so the tree below is built only from this type.
     */
    abstract override fun getChildren(): List<TFNavigationNode<*>>

    /**
     * A node contains the file of its PSI element.
     */
    override fun contains(file: VirtualFile): Boolean {
        // A value that is not a PSI element, such as Empty's string, never contains a file.
        val element = value as? PsiElement ?: return false
        // For an element with no containing file, null is compared with the file and the result is
        // false.
        return element.containingFile?.virtualFile == file
    }

    /**
     * A grayed leaf that says a section has nothing to show.
     */
    class Empty(
        project: Project,
        text: String,
        viewSettings: ViewSettings,
        external: Boolean = false
    ) : TFNavigationNode<String>(project, text, viewSettings, external) {

        override fun doUpdate(presentation: PresentationData) {
            // The string value itself becomes the grayed label.
            presentation.addText(value, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }

        override fun getChildren(): List<TFNavigationNode<*>> = emptyList()

        override fun contains(file: VirtualFile): Boolean = false
    }
}
