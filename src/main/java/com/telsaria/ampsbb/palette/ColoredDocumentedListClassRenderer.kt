/*
 * Renders list cells and sets the tooltip to generated documentation for the class behind each
 * value. A PsiClass value is used directly. A String value is looked up as a class name across all
 * project and library scope. Other values get no tooltip from this class.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import java.awt.Component
import javax.swing.JList

abstract class ColoredDocumentedListClassRenderer<T>(private val project: Project) : ColoredListCellRenderer<T>() {

    override fun getListCellRendererComponent(list: JList<out T>?,
                                              value: T,
                                              index: Int,
                                              selected: Boolean,
                                              hasFocus: Boolean): Component {
        val component = super.getListCellRendererComponent(list, value, index, selected, hasFocus)
        // Runs after the base call, so the tooltip is set on the component that was just
        // configured for this value.
        addDocumentationTooltip(value)

        return component
    }

    private fun addDocumentationTooltip(value: T) {
        var psiClass: PsiClass? = null

        if (value is PsiClass)
            psiClass = value

        if (value is String) {
            val searchScope = GlobalSearchScope.allScope(project)
            psiClass = JavaPsiFacade.getInstance(project).findClass(value, searchScope)
        }

        // The tooltip is assigned only when a class was resolved; a String that names no class
        // leaves toolTipText untouched.
        if (psiClass != null)
            toolTipText = DocumentationGenerator.getInstance(project).generateDoc(psiClass)
    }
}
