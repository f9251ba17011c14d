/*
 * Base for grouping nodes in the navigation tree that show only their name, in bold. The Simple
 * variant returns a fixed child list that it receives at construction.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.ui.structure.AutoExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes

abstract class TFNavigationSection(
    project: Project,
    sectionName: String,
    viewSettings: ViewSettings,
    external: Boolean
) : TFNavigationNode<String>(project, sectionName, viewSettings, external), AutoExpandedNode {

    /**
     * A section has no file of its own, so it reports false for every file.
     */
    override fun contains(file: VirtualFile): Boolean = false

    override fun doUpdate(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    }

    class Simple(
        project: Project,
        sectionName: String,
        private val myChildren: List<TFNavigationNode<*>>,
        viewSettings: ViewSettings,
        external: Boolean = false
    ) : TFNavigationSection(project, sectionName, viewSettings, external) {

        /**
         * Each call returns the same list instance that was passed in; nothing is copied or
         * rebuilt.
         */
        override fun getChildren(): List<TFNavigationNode<*>> = myChildren
    }
}
