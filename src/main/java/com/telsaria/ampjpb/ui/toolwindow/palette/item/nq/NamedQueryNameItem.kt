/*
 * Shows a named query's name in the inspector. Edits are written back under a write command by
 * replacing the name attribute's expression with a new string literal.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.nq

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.EntityNamedQueryModel
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElementFactory

class NamedQueryNameItem(project: Project, model: EntityNamedQueryModel)
    : NamedQueryItem<String>(project, model) {

    override fun doGetValue(): String? =
            ReadAction.compute<String, RuntimeException> {
                model.namedQuery?.name
            }

    override fun setValue_(value: String?) {
        val psiMethod = model.psiElement ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            // A null or blank name deletes the whole model element instead of writing an empty
            // name.
            if (value.isNullOrBlank()) {
                psiMethod.delete()
            } else {
                val elementFactory = PsiElementFactory.getInstance(project)
                // Escaping keeps quotes and backslashes in the name valid inside the generated
                // literal.
                val expr = elementFactory.createExpressionFromText("\"${StringUtil.escapeStringCharacters(value)}\"", psiMethod)
                val nameAttr = psiMethod.findAttributeValue("name")
                // If the element has no name attribute, nothing changes.
                nameAttr?.replace(expr)
            }
        }
    }

    override fun getName() = EntityResourceBundle.message("name")
}
