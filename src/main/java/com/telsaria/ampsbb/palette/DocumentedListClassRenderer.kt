/*
 * Renders a list cell whose value may be a `PsiClass`, a qualified class name as a `String`, or an
 * `Fqn`. Classes and resolved names show the short class name, a gray package unless
 * `shortenReferences` is set, and generated documentation as the tooltip. `Fqn` values show their
 * stored class and package names without any PSI lookup.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class DocumentedListClassRenderer(val project: Project,
                                  val shortenReferences: Boolean = false
) : ColoredListCellRenderer<Any?>() {

    override fun customizeCellRenderer(
            list: JList<out Any?>,
            value: Any?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
    ) {
        var psiClass = value as? PsiClass
        if (value is String) {
            // Strings are treated as qualified names and looked up in the project and its
            // libraries; an unresolved name leaves the cell empty.
            psiClass = JavaPsiFacade.getInstance(project).findClass(value, GlobalSearchScope.allScope(project))
        }
        if (psiClass != null) {
            append(NamingUtil.getShortClassName(psiClass.name!!))
            // With `shortenReferences` set, only the name is drawn and the gray package part is
            // dropped.
            if (!shortenReferences) {
                append(" ")
                append(psiClass.containingFile.containingDirectory?.getPackage() ?: "", SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
            toolTipText = DocumentationGenerator.getInstance(project).generateDoc(psiClass)
        }
        // `Fqn` values take no lookup, so no tooltip is set for them.
        if (value is Fqn) {
            append(value.className)
            if (!shortenReferences) {
                append(" ")
                // A missing package name falls back to an empty gray segment after the space.
                append(value.packageName ?: "", SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        }
    }

}
