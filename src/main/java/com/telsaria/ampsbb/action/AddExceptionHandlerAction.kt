/*
 * Action that opens a dialog to create an exception handler, offered only in projects where some
 * module resolves the org.springframework:spring-web dependency. Outside global places and Java
 * packages it appears only on the endpoints section of the structure tree.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.controller.EndpointsSection
import com.telsaria.ampsbb.ui.exceptionhandler.AddExceptionHandlerDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class AddExceptionHandlerAction : JpbElementCreationAction(
        SpringBundle.message("addExceptionHandler.action.title"),
        AllIcons.Nodes.ExceptionClass
) {
    override fun skipLicenseCheck() = true

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project
        // Modules without a build-system model count as lacking the dependency; one module having
        // it is enough.
        val hasSpringWebDependency = project != null && ModuleManager.getInstance(project).modules.any { module ->
            val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
            buildSystemModule?.resolvedDependencies?.any {
                it.groupId == "org.springframework" &&
                        it.artifactId == "spring-web"
            } ?: false
        }
        if (!hasSpringWebDependency) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        // Global places and Java packages always show the action; elsewhere the selected tree node
        // must be an EndpointsSection.
        if (e.isGlobalActionPlace() || e.isUnderJavaPackage()) {
            e.presentation.isEnabledAndVisible = true
        } else {
            e.presentation.isEnabledAndVisible = e.node() is EndpointsSection
        }
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // A cancelled dialog yields null, so no element is returned.
        return arrayOf(AddExceptionHandlerDialog(project, directory).showAndGetResult() ?: return emptyArray())
    }
}
