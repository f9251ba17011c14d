package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/**
 * Shows method labels as list cells, with the matched method's generated documentation as tooltip.
 * Only the first pair with an equal label is used.
 */
internal class DocumentedMethodListRenderer(val project: Project,
                                            val methodMap: List<Pair<String, PsiMethod?>>,
                                            val trimDoc: Boolean = false) : DefaultListCellRenderer() {

    override fun getListCellRendererComponent(list: JList<*>?, value: Any?,
                                              index: Int,
                                              isSelected: Boolean,
                                              cellHasFocus: Boolean): Component {
        // The cast fails on a null or non-string value, unlike the enum renderer.
        text = value as String

        methodMap.find { it.first == value }?.second?.let { method ->
            var documentation: String? = DocumentationGenerator.getInstance(project)
                    .generateDoc(method)
            // With trimDoc set, only the documentation body is kept for the tooltip.
            if (trimDoc) documentation = documentation?.onlyDocContent()
            this.toolTipText = documentation
        }
        return this
    }
}
