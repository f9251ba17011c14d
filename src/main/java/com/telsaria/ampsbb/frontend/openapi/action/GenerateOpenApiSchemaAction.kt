/*
 * Generates an OpenAPI schema file for a REST controller. It takes the target element from a
 * gutter icon or from the selected class, then shows OpenApiSchemaDialog with the scope choice
 * hidden for methods. It passes the dialog's model to OpenApiSchemaGenerator, which generates for
 * one method, one class, or the whole module of the chosen directory. The action is visible and
 * enabled only when the selected class is a REST controller.
 */
package com.telsaria.ampsbb.frontend.openapi.action

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.openapi.generator.OpenApiSchemaGenerator
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner

class GenerateOpenApiSchemaAction :
        SbbElementCreationAction(SpringFrontendMessageBundle.message("generateOpenApiSchema.title"), AllIcons.FileTypes.Json) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // A gutter click can resolve to a method, while otherwise only a selected class is used; a
        // null element or a cancelled dialog returns an empty array.
        val psiElement = if (isFromGutterIcon(event)) ActionUtils.getGutterPsiElement(event)
        else ActionUtils.getSelectedPsiClass(event)
        if (psiElement == null) {
            return emptyArray()
        }

        val dialog = OpenApiSchemaDialog(project, directory, showScopeParameter(psiElement))
        val model = dialog.showAndGetResult() ?: return emptyArray()

        val generator = OpenApiSchemaGenerator.getInstance(project)
        val scope = dialog.scope
        val file = generateFile(event, psiElement, scope, generator, model, directory)
        return file?.let { arrayOf<PsiElement>(it) } ?: emptyArray()
    }

    private fun generateFile(event: AnActionEvent, psiElement: PsiModifierListOwner,
            scope: ScopeType, generator: OpenApiSchemaGenerator, model: OpenApiSchemaModel,
            directory: PsiDirectory): PsiFile? {
        return when {
            // A method is handled only when the action came from the gutter; any other method, or
            // an element that is neither method nor class, gives null and creates nothing.
            isFromGutterIcon(event) && psiElement is PsiMethod -> generator.generateFile(model, psiElement)

            // The scope is read from the dialog and defaults to CLASS; for MODULE, the module
            // comes from the chosen directory, not from the class.
            psiElement is PsiClass -> when (scope) {
                ScopeType.CLASS -> generator.generateFile(model, psiElement)
                ScopeType.MODULE -> generator.generateFile(model, directory.module()!!)
            }

            else -> null
        }
    }

    /**
     * Scope applies only to classes, so the scope row is shown for anything that is not a method.
     */
    private fun showScopeParameter(calledElement: PsiElement) = calledElement !is PsiMethod

    /**
     * Visibility depends on the selected class alone, not on the gutter element.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        val psiClass = ActionUtils.getSelectedPsiClass(e)
        e.presentation.setEnabledAndVisible(psiClass != null && BeanSearch.isRestController(psiClass))
    }

}
