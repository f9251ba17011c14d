/*
 * Renders a list cell whose value is either a plain string, shown as it is, or a `BeanInfo`. A
 * `BeanInfo` is shown as its class name, with the bean name in parentheses for named beans, then
 * its package in gray, and generated documentation of the bean class as the tooltip.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class DocumentedBeanInfoRenderer(
        val project: Project
) : ColoredListCellRenderer<Any?>() {
    override fun customizeCellRenderer(
            list: JList<out Any?>,
            value: Any?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
    ) {
        // Values that are neither a `String` nor a `BeanInfo` leave the cell empty.
        val beanInfo = value as? BeanInfo
        if (value is String) {
            append(value)
        }
        if (beanInfo != null) {
            if (beanInfo.namedBean) {
                append(beanInfo.beanClass?.name + " (${beanInfo.beanName})")
            } else {
                append(beanInfo.beanClass?.name ?: "")
            }
            append(" ")
            append(beanInfo.beanClass?.containingFile?.containingDirectory?.getPackage() ?: "", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            // With no bean class the `let` yields null, so the tooltip is cleared for this cell.
            toolTipText = beanInfo.beanClass?.let {
                DocumentationGenerator.getInstance(project).generateDoc(it)
            }
        }
    }

}
