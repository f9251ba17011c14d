package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiEnumConstant
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/**
 * Shows enum constant names as list cells, with the constant's generated documentation as tooltip.
 * A null constant list gives plain text with no tooltip.
 */
internal class DocumentedEnumListRenderer(val project: Project,
                                          val enumConstants: List<PsiEnumConstant>?,
                                          val trimDoc: Boolean = false) : DefaultListCellRenderer() {

    override fun getListCellRendererComponent(list: JList<*>?, value: Any?,
                                              index: Int,
                                              isSelected: Boolean,
                                              cellHasFocus: Boolean): Component {
        // Values arrive as constant names; a null value renders as empty text.
        text = value as String?

        enumConstants?.find { it.name == value }?.let { constant ->
            var documentation: String? = DocumentationGenerator.getInstance(project)
                    .generateDoc(constant)
            // With trimDoc set, only the documentation body is kept for the tooltip.
            if (trimDoc) documentation = documentation?.onlyDocContent()
            this.toolTipText = documentation
        }
        return this
    }
}
