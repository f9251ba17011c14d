/*
 * Adds an IDE action that opens the REST controller dialog and writes the generated class. update
 * labels the action REST or REST/MVC depending on whether the servlet MVC Controller interface
 * resolves in scope. createControllerView prefills the model from the invoking directory or else
 * from the Spring Boot application, and handleResultModel runs generation inside a write command.
 */
package com.telsaria.ampsbb.controller.rest

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.controller.AbstractControllerAction
import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope

class CreateRestControllerAction : AbstractControllerAction<RestControllerView.Model>(SpringIcons.Rest.restIcon) {

    override fun skipLicenseCheck(): Boolean = true

    override fun update(e: AnActionEvent) {
        super.update(e)
        val project = e.project ?: return
        // The base update may already have hidden or disabled the action, so the class lookup for
        // the label is skipped.
        if (!e.presentation.isEnabledAndVisible) {
            return
        }
        val module = ActionUtils.getModule(e)
        // Without a module the lookup falls back to the whole project scope, libraries included.
        val searchScope = module?.moduleWithLibrariesScope ?: GlobalSearchScope.allScope(project)
        val isMvcAvailable = JavaPsiFacade.getInstance(project)
            .findClass("org.springframework.web.servlet.mvc.Controller", searchScope) != null
        val controllerText = SpringBundle.message("controller")
        if (isMvcAvailable) {
            e.presentation.setText("REST/MVC $controllerText")
        } else {
            e.presentation.setText("REST $controllerText")
        }

    }

    override fun createControllerView(project: Project, contextDir: PsiDirectory?): RestControllerView =
        RestControllerView(project, true) {
            if (contextDir != null) {
                setPackageFromDir(contextDir)
                setSourceRootFromDir(contextDir)
                // Only the directory-based path presets the request path; the other branch leaves
                // it as the model's default.
                requestPath = "/"
            } else {
                setPackageFromSpringBootApplication()
            }
        }

    override fun handleResultModel(project: Project, model: RestControllerView.Model) {
        // Generation changes PSI, which the platform allows only inside a write action; the
        // command also makes it one undoable step.
        WriteCommandAction.runWriteCommandAction(project) {
            AbstractControllerGenerator.generate(project, model)
        }
    }
}
