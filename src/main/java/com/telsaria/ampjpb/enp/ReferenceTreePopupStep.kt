/*
 * Drives a tree popup over a ReferenceTreeStructure that lists reference sections and their
 * entries. Only attribute and class nodes can be selected. Choosing one of them navigates to the
 * PSI element behind it. The popup title comes from the "references" bundle key.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceAttributeSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseTreePopupStep
import com.intellij.util.PsiNavigateUtil

class ReferenceTreePopupStep(
    project: Project,
    structure: ReferenceTreeStructure
) : BaseTreePopupStep<Any>(project, EntityResourceBundle.message("references"), structure) {

    /**
     * Selection accepts only node descriptors. Section headers for outgoing and incoming
     * references act as non-selectable group labels, while ReferenceAttributeSection and
     * ClassTreeNode entries are the navigable leaves.
     */
    override fun isSelectable(node: Any, userData: Any): Boolean {
        if (userData !is NodeDescriptor<*>) {
            return false
        }
        return when (userData) {
            is ReferenceToSection, is ReferencedBySection -> false
            is ReferenceAttributeSection -> true
            is ClassTreeNode -> true
            else -> false
        }
    }

    override fun onChosen(selectedValue: Any, finalChoice: Boolean): PopupStep<*>? {
        // Chosen values map to their PSI targets. Any other type gives null, which isSelectable
        // should keep from being chosen.
        val element = when (selectedValue) {
            is ReferenceAttributeSection -> selectedValue.element
            is ClassTreeNode -> selectedValue.psiClass
            else -> null
        }
        // Navigation runs inside a write-intent read action, which gives it the read access and
        // write-intent lock it needs.
        WriteIntentReadAction.run(Runnable {
            PsiNavigateUtil.navigate(element)
        })

        // Navigation has already happened, so the return value comes from the base class's default
        // handling.
        return super.onChosen(selectedValue, finalChoice)
    }
}
